// Stand-in for ObjectBox's TxCallback (io.objectbox:objectbox-java): told when an async transaction ends.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox;

public interface TxCallback<T> {
    void txFinished(T result, Throwable error);
}
