package com.dorvarex.lanvivan.basesdk.utils

import android.util.Log

/**
 * The app's one logging facade (callers of LogUtil, ads.impl.base.Logger and the athena KLog use it).
 * A tag may be any object: its class name is used unless it is a String.
 */
object Logger {

    private fun tagOf(tag: Any?): String = when (tag) {
        null -> "null"
        is String -> tag
        else -> tag.javaClass.simpleName
    }

    private fun write(priority: Int, tag: Any?, msg: String?, t: Throwable?, args: Array<out Any?>?) {
        var text = if (msg != null && args != null && args.isNotEmpty()) String.format(msg, *args) else msg ?: ""
        if (t != null) text += "\n" + Log.getStackTraceString(t)
        Log.println(priority, tagOf(tag), text)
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
