// Stand-in for the athena SDK's coroutine task (tv.athena.util.taskexecutor.CoroutinesTask, not
// served beside the vendored heavy()): runs the heavy block on the IO dispatcher and hands its
// result to the main thread.
package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CoroutinesTask<T>(private val heavyFunction: CoroutineScope.() -> T) {

    fun runOnUi(uiFunction: (T) -> Unit): CoroutinesJob {
        val job = GlobalScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) { heavyFunction() }
            uiFunction(result)
        }
        return CoroutinesJob(job)
    }
}
