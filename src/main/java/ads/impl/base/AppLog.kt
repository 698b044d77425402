/*
 * Routes log calls to a pluggable LogBackend and falls back to android.util.Log when none is set.
 * Each level has a lambda form and a format-plus-arguments form that goes through LogFormatter.
 * Every method reads logImpl once into a local, so a setLogImpl call on another thread cannot swap
 * the backend between the null check and the call.
 */
package ads.impl.base

import android.util.Log

object AppLog {
    /**
     * Null means no backend, so setLogImpl(null) restores the android.util.Log fallback.
     */
    private var logImpl: LogBackend? = null

    fun getLogImpl(): LogBackend? = logImpl

    fun setLogImpl(impl: LogBackend?) {
        logImpl = impl
    }

    /**
     * 供Java使用的log方法
     */
    @JvmStatic
    fun verbose(tag: String, message: () -> Any?) {
        val impl = logImpl
        if (impl != null) {
            impl.verbose(tag, message)
        } else {
            // The lambda is invoked here only in the fallback. With a backend set, it is handed
            // over unevaluated and the backend decides when to evaluate it.
            Log.v(tag, message().toString())
        }
    }

    /**
     * 供Java使用的log方法
     */
    @JvmStatic
    fun verbose(tag: String, format: String, vararg args: Any?) {
        val impl = logImpl
        if (impl != null) {
            impl.verbose(tag, format, *args)
        } else {
            Log.v(tag, LogFormatter.format(format, arrayOf(*args)))
        }
    }

    /**
     * 供Java使用的log方法
     */
    @JvmStatic
    fun info(tag: String, message: () -> Any?) {
        val impl = logImpl
        if (impl != null) {
            impl.info(tag, message)
        } else {
            Log.i(tag, message().toString())
        }
    }

    /**
     * 供Java使用的log方法
     */
    @JvmStatic
    fun info(tag: String, format: String, vararg args: Any?) {
        val impl = logImpl
        if (impl != null) {
            impl.info(tag, format, *args)
        } else {
            Log.i(tag, LogFormatter.format(format, arrayOf(*args)))
        }
    }

    /**
     * 供Java使用的log方法
     */
    @JvmStatic
    fun debug(tag: String, message: () -> Any?) {
        val impl = logImpl
        if (impl != null) {
            impl.debug(tag, message)
        } else {
            Log.d(tag, message().toString())
        }
    }

    /**
     * 供Java使用的log方法
     */
    @JvmStatic
    fun debug(tag: String, format: String, vararg args: Any?) {
        val impl = logImpl
        if (impl != null) {
            impl.debug(tag, format, *args)
        } else {
            Log.d(tag, LogFormatter.format(format, arrayOf(*args)))
        }
    }

    /**
     * 供Java使用的log方法
     */
    @JvmStatic
    fun warn(tag: String, message: () -> Any?) {
        val impl = logImpl
        if (impl != null) {
            impl.warn(tag, message)
        } else {
            Log.w(tag, message().toString())
        }
    }

    /**
     * 供Java使用的log方法
     */
    @JvmStatic
    fun warn(tag: String, format: String, vararg args: Any?) {
        val impl = logImpl
        if (impl != null) {
            impl.warn(tag, format, *args)
        } else {
            Log.w(tag, LogFormatter.format(format, arrayOf(*args)))
        }
    }

    /**
     * 供Java使用的log方法
     */
    @JvmStatic
    fun error(tag: String, message: () -> Any?, e: Throwable? = null) {
        val impl = logImpl
        if (impl != null) {
            impl.error(tag, message, e)
        } else {
            // With a throwable, the output is the message, then " \nException occurs at ", the
            // stack trace text and a trailing newline, so message "boom" gives "boom \nException
            // occurs at <trace> \n".
            Log.e(
                tag,
                if (e != null) message().toString() + " \nException occurs at " + Log.getStackTraceString(
                    e
                ) + " \n" else message().toString()
            )
        }
    }

    /**
     * 供Java使用的log方法
     */
    @JvmStatic
    fun error(
        tag: String,
        format: String,
        throwable: Throwable? = null,
        vararg args: Any?
    ) {
        // Because throwable sits before the vararg, a Kotlin caller that supplies format arguments
        // must first pass a throwable, possibly null. Without @JvmOverloads, Java callers get no
        // default and pass every parameter.
        val impl = logImpl
        if (impl != null) {
            impl.error(tag, format, throwable, *args)
        } else {
            // Here the stack trace is appended to the format string before formatting, so the
            // trace text also passes through LogFormatter.format, and unlike the lambda form no
            // trailing newline is added.
            Log.e(
                tag,
                if (throwable != null) LogFormatter.format(
                    format + " \nException occurs at " + Log.getStackTraceString(
                        throwable
                    ), arrayOf(*args)
                ) else LogFormatter.format(format, arrayOf(*args))
            )
        }
    }
}
