package ads.impl.base

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import com.dorvarex.lanvivan.basesdk.utils.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A base class for interval task
 *
 * @property intervalTime Interval with milliseconds
 */
abstract class BaseIntervalTask constructor(
    private val context: Context,
    private var intervalTime: Long,
    name: String
) : HandlerThread(name) {

    companion object {
        // Min period
        private const val MIN_PERIOD = 10L

        private val TAG = BaseIntervalTask::class.java.simpleName
    }

    private var handler: Handler? = null

    private val DEFAULT_MSG_ID = 100
    private val MODIFY_TIME_MSG_ID = 101

    private var startRefreshTime = 0L
    private var endRefreshTime = 0L

    @Volatile
    private var paused: AtomicBoolean = AtomicBoolean(false)

    protected fun getContext() : Context {
        return context
    }

    /**
     * Runs on this thread's looper. The next run is queued only after onJobStarted returns, so the
     * spacing is intervalTime plus the job's duration.
     */
    private val handlerCallback = Handler.Callback { msg ->
        if (msg.what == DEFAULT_MSG_ID) {
            startRefreshTime = System.currentTimeMillis()
            onJobStarted()
            endRefreshTime = System.currentTimeMillis()
            // a pause that came during the job keeps the next run from being queued
            if (!paused.get()) sendMsg()
        } else if (msg.what == MODIFY_TIME_MSG_ID) {
            // A changed interval drops the pending run and, unless paused, restarts the full delay from now.
            val newTime = msg.obj as Long
            if (intervalTime != newTime) {
                intervalTime = newTime
                removeMsg()
                if (!paused.get()) sendMsg()
            }
        }
        return@Callback true
    }

    override fun onLooperPrepared() {
        handler = Handler(looper, handlerCallback)
        removeMsg()
        sendMsg()
    }

    /**
     * Set the interval time, it will effect the next time
     */
    fun setIntervalTime(intervalTime: Long) {
        // Only the latest pending change is kept. Before the looper is prepared, the handler is
        // null and the change is lost.
        handler?.removeMessages(MODIFY_TIME_MSG_ID)
        val msg = Message.obtain()
        msg.what = MODIFY_TIME_MSG_ID
        msg.obj = intervalTime
        handler?.sendMessage(msg)
    }

    /**
     * Start task
     * [Thread.start]
     */
    override fun start() {
        // Starting a running thread resumes it. Starting a thread that has already ended throws,
        // and that error is only logged.
        if (isAlive) {
            resumeTask()
            return
        }
        try {
            super.start()
        } catch (e : Throwable) {
            Logger.e(TAG, "start thread occurs error : ${Log.getStackTraceString(e)}")
        }
    }

    /**
     * This method will be called when [handler] into [Handler.handleMessage].
     *
     * Code here as your job should be run in a few milliseconds.
     */
    protected abstract fun onJobStarted()

    /**
     * Pause task.
     *
     * It will just remove handler's message, the thread will not be destroyed.
     */
    fun pauseTask() {
        if (paused.compareAndSet(false, true)) {
            removeMsg()
        }
    }

    /**
     * Resume task
     */
    fun resumeTask() {
        if (isInterrupted) {
            return
        }
        // compareAndSet makes repeated calls no-ops, so a run is never queued twice.
        if (paused.compareAndSet(true, false)) {
            sendMsg()
        }
    }

    /**
     * Destroy task
     */
    open fun destroyTask() {
        quitSafely()
    }

    private fun sendMsg() {
        handler?.let {
            // With an interval of zero or less, the job runs back to back.
            if (intervalTime > 0) {
                it.sendEmptyMessageDelayed(DEFAULT_MSG_ID, intervalTime)
            } else {
                it.sendEmptyMessage(DEFAULT_MSG_ID)
            }
        }
    }

    private fun removeMsg() {
        handler?.removeMessages(DEFAULT_MSG_ID)
    }
}
