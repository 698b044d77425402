package tv.athena.util.taskexecutor

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/**
 * With no job (no-arg constructor or null), every cancel call does nothing.
 */
class CoroutinesJob {
    private var mJob: Job? = null

    constructor() {}

    constructor(job: Job?) {
        this.mJob = job
    }

    /**
     * Basic way to cancel the job.
     */
    fun cancel() {
        mJob?.cancel()
    }

    /**
     * Cancellation with some reason
     *
     * @param throwable
     */
    fun cancel(throwable: Throwable) {
        mJob?.cancel(throwable.toString(), throwable)
    }

    /**
     * Cancellation with some reason
     *
     * @param reason
     */
    fun cancel(reason: String) {
        // The reason becomes the message of the cancellation cause.
        mJob?.cancel(reason)
    }
}
