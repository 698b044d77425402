// Stand-in for ObjectBox's DataSubscription (io.objectbox:objectbox-java): a cancellable subscription.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox.reactive;

public interface DataSubscription {
    void cancel();

    boolean isCanceled();
}
