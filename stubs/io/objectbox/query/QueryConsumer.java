// Stand-in for ObjectBox's QueryConsumer (io.objectbox:objectbox-java): takes each object Query.forEach finds.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox.query;

public interface QueryConsumer<T> {
    void accept(T data);
}
