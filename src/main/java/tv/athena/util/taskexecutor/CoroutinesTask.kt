package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineScope

private const val TAG = "CoroutinesTask"

/**
 * Wraps the given heavy function in a [CoroutinesTask].
 */
fun <T> heavy(heavyFunction: CoroutineScope.() -> T): CoroutinesTask<T> {
    // heavyFunction takes a CoroutineScope receiver, so its body can use that scope.
    return CoroutinesTask(heavyFunction)
}
