// Stand-in for ObjectBox's IdGetter (io.objectbox:objectbox-java): reads an entity's id.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T entity);
}
