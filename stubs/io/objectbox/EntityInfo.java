// Stand-in for ObjectBox's EntityInfo (io.objectbox:objectbox-java): an entity's generated metadata.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox;

import java.io.Serializable;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> extends Serializable {
    String getEntityName();

    String getDbName();

    Class<T> getEntityClass();

    int getEntityId();

    /** In the order of the entity's all-properties constructor. */
    Property<T>[] getAllProperties();

    Property<T> getIdProperty();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();
}
