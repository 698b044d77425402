package com.dorvarex.lanvivan.basesdk.utils

import android.os.Process
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import tv.athena.klog.api.ATHENA_PUBLIC_KEY
import tv.athena.klog.hide.writer.LogWriteLock
import tv.athena.klog.hide.writer.WriteLogThread
import util.BundleMessage

/**
 * The app's one logging facade (callers of LogUtil, ads.impl.base.Logger and the athena KLog use it).
 * A tag may be any object: its class name is used unless it is a String. Once [initFileLog] has
 * run, every message is also queued for the log writer thread, which writes it to the log file.
 */
object Logger {

    private const val LOG_NAME = "app"

    @Volatile
    private var fileQueue: Queue<BundleMessage>? = null

    /** (Re)opens the log file <logDir>/app.txt, starting the log writer thread the first time. */
    @JvmStatic
    @Synchronized
    fun initFileLog(logDir: String) {
        if (fileQueue == null) {
            val queue = ConcurrentLinkedQueue<BundleMessage>()
            WriteLogThread(queue).apply { isDaemon = true }.start()
            fileQueue = queue
        }
        send(BundleMessage().apply {
            what = 1
            this.logDir = logDir
            cacheDir = logDir
            namePrefix = LOG_NAME
            level = Log.VERBOSE
            publicKey = ATHENA_PUBLIC_KEY
        })
    }

    /** Writes what is queued to the disk; the callback hears when it is done. */
    @JvmStatic
    fun flush(callback: BundleMessage.FlushCallback?) {
        send(BundleMessage().apply {
            what = 2
            flushCallback = callback
        })
    }

    private fun send(msg: BundleMessage) {
        val queue = fileQueue ?: return
        LogWriteLock.lock.lock()
        try {
            queue.add(msg)
            LogWriteLock.condition.signal()
        } finally {
            LogWriteLock.lock.unlock()
        }
    }

    private fun tagOf(tag: Any?): String = when (tag) {
        null -> "null"
        is String -> tag
        else -> tag.javaClass.simpleName
    }

    private fun write(priority: Int, tag: Any?, msg: String?, t: Throwable?, args: Array<out Any?>?) {
        val formatted = if (msg != null && args != null && args.isNotEmpty()) String.format(msg, *args) else msg ?: ""
        Log.println(priority, tagOf(tag), if (t != null) formatted + "\n" + Log.getStackTraceString(t) else formatted)
        if (fileQueue != null) {
            val now = System.currentTimeMillis()
            send(BundleMessage().apply {
                what = 7
                level = priority
                formatTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(now))
                logTime = now
                processPid = Process.myPid()
                threadId = Thread.currentThread().id
                logType = "VDIWE".getOrElse(priority - Log.VERBOSE) { 'I' }.toString()
                this.tag = tagOf(tag)
                content = formatted
                throwable = t
            })
        }
    }

    @JvmStatic fun v(tag: Any?, msg: String?) = write(Log.VERBOSE, tag, msg, null, null)
    @JvmStatic fun verbose(tag: Any?, msg: String?) = write(Log.VERBOSE, tag, msg, null, null)
    @JvmStatic fun d(tag: Any?, msg: String?) = write(Log.DEBUG, tag, msg, null, null)
    @JvmStatic fun debug(tag: Any?, msg: String?) = write(Log.DEBUG, tag, msg, null, null)
    @JvmStatic fun i(tag: Any?, msg: String?) = write(Log.INFO, tag, msg, null, null)
    @JvmStatic fun info(tag: Any?, msg: String?) = write(Log.INFO, tag, msg, null, null)
    @JvmStatic fun log(tag: Any?, msg: String?) = write(Log.INFO, tag, msg, null, null)
    @JvmStatic fun w(tag: Any?, msg: String?) = write(Log.WARN, tag, msg, null, null)
    @JvmStatic fun warn(tag: Any?, msg: String?) = write(Log.WARN, tag, msg, null, null)
    @JvmStatic fun e(tag: Any?, msg: String?) = write(Log.ERROR, tag, msg, null, null)
    @JvmStatic fun e(tag: Any?, msg: String?, t: Throwable?) = write(Log.ERROR, tag, msg, t, null)
    @JvmStatic fun error(tag: Any?, msg: String?) = write(Log.ERROR, tag, msg, null, null)
    @JvmStatic fun error(tag: Any?, msg: String?, t: Throwable?) = write(Log.ERROR, tag, msg, t, null)
    @JvmStatic fun error(tag: Any?, msg: String?, t: Throwable?, vararg args: Any?) = write(Log.ERROR, tag, msg, t, args)
}
