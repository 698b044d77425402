// Stand-in for ObjectBox's DataObserver (io.objectbox:objectbox-java): receives a subscription's data.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox.reactive;

public interface DataObserver<T> {
    void onData(T data);
}
