// Stand-in for ObjectBox's Cursor (io.objectbox:objectbox-java): the base of generated cursors, whose put
// hands an entity's values to the store through the collect calls, as (property id, value) pairs; id 0 marks
// a pair with no value. Used instead of ObjectBox on Arm machines, for which no native library is served
// (see README). The values gathered from the first call (PUT_FLAG_FIRST) to the last (PUT_FLAG_COMPLETE)
// make one record, stored under the given id (0: the next free id), which the last call returns.
package io.objectbox;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Cursor<T> implements Closeable {
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 2;

    /** Open cursors by handle: the collect calls name their cursor by its handle. */
    private static final Map<Long, Cursor<?>> OPEN = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong();

    protected final Transaction tx;
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStoreForEntities;
    private final Map<Integer, Object> collected = new HashMap<>();

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStoreForEntities = boxStore;
        OPEN.put(cursor, this);
    }

    static long newHandle() {
        return HANDLES.incrementAndGet();
    }

    protected abstract long getId(T entity);

    public abstract long put(T entity);

    @Override
    public void close() {
        OPEN.remove(cursor);
    }

    protected static long collect400000(long cursor, long keyId, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return collect(cursor, keyId, flags, idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3,
                idStr4, valueStr4);
    }

    protected static long collect313311(long cursor, long keyId, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBA1, byte[] valueBA1,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3,
                                        int idInt1, int valueInt1, int idInt2, int valueInt2,
                                        int idInt3, int valueInt3,
                                        int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        return collect(cursor, keyId, flags, idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3,
                idBA1, valueBA1, idLong1, valueLong1, idLong2, valueLong2, idLong3, valueLong3,
                idInt1, valueInt1, idInt2, valueInt2, idInt3, valueInt3, idFloat1, valueFloat1,
                idDouble1, valueDouble1);
    }

    /** pairs: property id, value, ... */
    private static long collect(long cursor, long keyId, int flags, Object... pairs) {
        Cursor<?> owner = OPEN.get(cursor);
        if (owner == null) throw new IllegalStateException("Cursor " + cursor + " is closed");
        if ((flags & PUT_FLAG_FIRST) != 0) owner.collected.clear();
        for (int i = 0; i < pairs.length; i += 2) {
            int propertyId = (Integer) pairs[i];
            if (propertyId != 0) owner.collected.put(propertyId, pairs[i + 1]);
        }
        if ((flags & PUT_FLAG_COMPLETE) == 0) return keyId;
        long id = owner.tx.getStore().store(owner.entityInfo, keyId, owner.collected);
        owner.collected.clear();
        return id;
    }
}
