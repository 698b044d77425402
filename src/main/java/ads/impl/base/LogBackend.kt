package ads.impl.base

/**
 * Where [AppLog] sends its messages once one is set; the message lambda is evaluated only when the
 * backend writes it.
 */
interface LogBackend {
    fun verbose(tag: String, message: () -> Any?)
    fun verbose(tag: String, format: String, vararg args: Any?)
    fun info(tag: String, message: () -> Any?)
    fun info(tag: String, format: String, vararg args: Any?)
    fun debug(tag: String, message: () -> Any?)
    fun debug(tag: String, format: String, vararg args: Any?)
    fun warn(tag: String, message: () -> Any?)
    fun warn(tag: String, format: String, vararg args: Any?)
    fun error(tag: String, message: () -> Any?, e: Throwable?)
    fun error(tag: String, format: String, throwable: Throwable?, vararg args: Any?)
}
