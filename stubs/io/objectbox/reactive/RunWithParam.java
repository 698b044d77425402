// Stand-in for ObjectBox's RunWithParam (io.objectbox:objectbox-java): work a Scheduler runs with one value.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox.reactive;

public interface RunWithParam<T> {
    void run(T param);
}
