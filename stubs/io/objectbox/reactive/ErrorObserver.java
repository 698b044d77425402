// Stand-in for ObjectBox's ErrorObserver (io.objectbox:objectbox-java): receives a subscription's errors.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox.reactive;

public interface ErrorObserver {
    void onError(Throwable th);
}
