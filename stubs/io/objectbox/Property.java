// Stand-in for ObjectBox's Property (io.objectbox:objectbox-java): one stored property of an entity.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox;

import java.io.Serializable;

public class Property<ENTITY> implements Serializable {
    public final EntityInfo<ENTITY> entity;
    /** Position in the entity's properties. */
    public final int ordinal;
    /** Model id: the key the store keeps the value under. */
    public final int id;
    public final Class<?> type;
    public final String name;
    public final boolean isId;
    public final String dbName;

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name) {
        this(entity, ordinal, id, type, name, false, name);
    }

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name, boolean isId,
                    String dbName) {
        this.entity = entity;
        this.ordinal = ordinal;
        this.id = id;
        this.type = type;
        this.name = name;
        this.isId = isId;
        this.dbName = dbName;
    }

    @Override
    public String toString() {
        return "Property \"" + name + "\" (id: " + id + ")";
    }
}
