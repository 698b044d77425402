// Stand-in for ObjectBox's Scheduler (io.objectbox:objectbox-java): the thread observers are called on.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox.reactive;

public interface Scheduler {
    <T> void run(RunWithParam<T> runnable, T param);
}
