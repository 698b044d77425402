// Stand-in for ObjectBox's QueryBuilder (io.objectbox:objectbox-java): builds a query over a Box; of the
// conditions and orders only order(property), the one this app uses, is kept. Used instead of ObjectBox on Arm
// machines, for which no native library is served (see README).
package io.objectbox.query;

import java.util.Comparator;
import java.util.Map;

import io.objectbox.Box;
import io.objectbox.Property;

public class QueryBuilder<T> {
    private final Box<T> box;
    private Comparator<Map<Integer, Object>> order;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    /** Ascending by property, nulls first; each further call orders the objects that tie on the ones before. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public QueryBuilder<T> order(Property<T> property) {
        Comparator<Map<Integer, Object>> next = Comparator.comparing(
                record -> (Comparable) record.get(property.id), Comparator.nullsFirst(Comparator.naturalOrder()));
        order = order == null ? next : order.thenComparing(next);
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, order);
    }
}
