// Stand-in for ObjectBox's Box (io.objectbox:objectbox-java): reads and writes one entity's objects in a
// BoxStore. Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
// Objects are written through the entity's generated cursor and read back through the entity's
// all-properties constructor, its arguments in the order of the EntityInfo's properties.
package io.objectbox;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.query.QueryBuilder;

public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    private Constructor<T> constructor;

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
    }

    public BoxStore getStore() {
        return store;
    }

    public EntityInfo<T> getEntityInfo() {
        return entityInfo;
    }

    public T get(long id) {
        synchronized (store) {
            HashMap<Integer, Object> record = store.table(entityInfo).get(id);
            return record == null ? null : create(record);
        }
    }

    public List<T> getAll() {
        return internalFind(null);
    }

    public long count() {
        synchronized (store) {
            return store.table(entityInfo).size();
        }
    }

    public long put(T entity) {
        return store.callInTxNoException(() -> {
            Cursor<T> cursor = entityInfo.getCursorFactory()
                    .createCursor(new Transaction(store), Cursor.newHandle(), store);
            try {
                return cursor.put(entity);
            } finally {
                cursor.close();
            }
        });
    }

    @SafeVarargs
    public final void put(T... entities) {
        store.runInTx(() -> {
            for (T entity : entities) put(entity);
        });
    }

    public void put(Collection<T> entities) {
        store.runInTx(() -> {
            for (T entity : entities) put(entity);
        });
    }

    public boolean remove(long id) {
        return store.callInTxNoException(() -> {
            boolean removed = store.table(entityInfo).remove(id) != null;
            if (removed) store.changed(entityInfo);
            return removed;
        });
    }

    public boolean remove(T entity) {
        return remove(entityInfo.getIdGetter().getId(entity));
    }

    public void remove(Collection<T> entities) {
        store.runInTx(() -> {
            for (T entity : entities) remove(entity);
        });
    }

    public void removeAll() {
        store.runInTx(() -> {
            store.table(entityInfo).clear();
            store.changed(entityInfo);
        });
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** All objects, in id order or sorted by order, which compares stored records (property id -> value). */
    @Internal
    public List<T> internalFind(Comparator<Map<Integer, Object>> order) {
        synchronized (store) {
            List<Map<Integer, Object>> records = new ArrayList<>(store.table(entityInfo).values());
            if (order != null) records.sort(order);
            List<T> result = new ArrayList<>(records.size());
            for (Map<Integer, Object> record : records) result.add(create(record));
            return result;
        }
    }

    private T create(Map<Integer, Object> record) {
        Property<T>[] properties = entityInfo.getAllProperties();
        Object[] args = new Object[properties.length];
        for (int i = 0; i < properties.length; i++) {
            args[i] = value(properties[i].type, record.get(properties[i].id));
        }
        try {
            if (constructor == null) {
                Class<?>[] types = new Class<?>[properties.length];
                for (int i = 0; i < properties.length; i++) types[i] = properties[i].type;
                constructor = entityInfo.getEntityClass().getDeclaredConstructor(types);
                constructor.setAccessible(true);
            }
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(entityInfo.getEntityName()
                    + " needs a constructor taking all its properties in order", e);
        }
    }

    /** A stored value as the property's type; a missing one is null, or 0/false for primitives. */
    private static Object value(Class<?> type, Object stored) {
        if (!type.isPrimitive()) return stored;
        if (type == boolean.class) return stored != null && ((Number) stored).intValue() != 0;
        Number number = stored == null ? 0 : (Number) stored;
        if (type == long.class) return number.longValue();
        if (type == int.class) return number.intValue();
        if (type == short.class) return number.shortValue();
        if (type == byte.class) return number.byteValue();
        if (type == float.class) return number.floatValue();
        if (type == double.class) return number.doubleValue();
        return stored;
    }
}
