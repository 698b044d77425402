// Stand-in for the athena log SDK's writer lock (not served): guards the message queue; the
// condition wakes the writer thread when a message is queued.
package tv.athena.klog.hide.writer

import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

object LogWriteLock {
    val lock = ReentrantLock()
    val condition: Condition = lock.newCondition()
}
