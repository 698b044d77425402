/*
 * Runs a foreground-priority consumer loop that drains a shared queue of BundleMessage commands
 * and dispatches each to FileLog by its what code. It takes LogWriteLock.lock for every message
 * and waits on LogWriteLock.condition only when the queue is empty. Producers therefore need to
 * enqueue and signal under that same lock. Each dispatched message is recycled afterwards.
 */
package tv.athena.klog.hide.writer

import android.os.Process
import android.util.Log

import java.util.Queue

import tv.athena.util.kotlin.logTag
import util.BundleMessage

internal class WriteLogThread(
    private val mQueue: Queue<BundleMessage>
) : Thread() {

    val TAG = "WriteLogThread"

    override fun run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND)
        while (true) {
            try {
                LogWriteLock.lock.lock()
                try {
                    if (mQueue.isEmpty()) {
                        LogWriteLock.condition.await()
                    }
                    //从消息队列中对获取消息
                    val msg = mQueue.poll()
                    // Await is guarded by if, not while, so a wakeup with nothing queued makes
                    // poll return null; the null check skips it and the loop waits again.
                    if (msg != null) {
                        handleMessage(msg)
                    }
                } catch (e: Exception) {
                    Log.w(TAG, e.message ?: "")
                } finally {
                    // Unlocking in finally keeps an exception from leaving the lock held and
                    // blocking producers.
                    LogWriteLock.lock.unlock()
                }
            } catch (e: Exception) {
                Log.i(logTag(this), "handleMessage exception:${e.message}")
            }
        }
    }

    fun handleMessage(msg: BundleMessage?) {
        if (msg == null) return
        // Codes outside 1–7 match no branch but still reach recycle.
        when (msg.what) {
            // 初始化
            1 -> FileLog.open(
                msg.logDir,
                msg.cacheDir,
                msg.namePrefix,
                msg.level,
                0,
                msg.publicKey
            )
            // 写文件
            7 -> FileLog.logWrite(
                verbose = msg.level,
                formatTime = msg.formatTime,
                logTime = msg.logTime,
                processPid = msg.processPid,
                threadId = msg.threadId,
                logType = msg.logType,
                tag = msg.tag,
                content = msg.content,
                throwable = msg.throwable
            )
            // 刷盘
            2 -> {
                FileLog.flush(isDiskWrite = true)
                // The callback fires only after the disk flush returns.
                msg.flushCallback?.callback(true)
            }
            // 关闭
            3 -> FileLog.close()
            // 等级
            4 -> FileLog.level(msg.level)
            // 最大长度
            5 -> FileLog.fileMaxSize(msg.fileMaxSize)
            // 日志控制台输出
            6 -> FileLog.useConsoleLog(msg.useConsoleLog)
        }

        // The message must not be used after recycle.
        msg.recycle()
    }

    private fun init() {
    }
}
