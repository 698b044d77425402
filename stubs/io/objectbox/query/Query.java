// Stand-in for ObjectBox's Query (io.objectbox:objectbox-java): finds a Box's objects in the builder's order,
// from the stored data at each call, and publishes them to subscribers after each change to the entity.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox.query;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import io.objectbox.Box;
import io.objectbox.reactive.SubscriptionBuilder;

public class Query<T> implements java.io.Closeable {
    private final Box<T> box;
    private final Comparator<Map<Integer, Object>> order;

    Query(Box<T> box, Comparator<Map<Integer, Object>> order) {
        this.box = box;
        this.order = order;
    }

    public List<T> find() {
        return box.internalFind(order);
    }

    public void forEach(QueryConsumer<T> consumer) {
        for (T entity : find()) consumer.accept(entity);
    }

    public SubscriptionBuilder<List<T>> subscribe() {
        return new SubscriptionBuilder<>(box.getStore(), box.getEntityInfo().getEntityClass(), this::find);
    }

    /** Holds nothing native, so there is nothing to free. */
    @Override
    public void close() {
    }
}
