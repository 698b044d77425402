// Stand-in for the athena log SDK's queued log message (util.BundleMessage, not served): one
// command for the log writer thread (what: 1 open, 2 flush, 3 close, 4 level, 5 max size,
// 6 console output, 7 write) with its arguments.
package util

class BundleMessage {
    var what = 0
    var logDir: String = ""
    var cacheDir: String = ""
    var namePrefix: String = ""
    var level = 0
    var publicKey: String = ""
    var formatTime: String = ""
    var logTime = 0L
    var processPid = 0
    var threadId = 0L
    var logType: String = ""
    var tag: String = ""
    var content: String = ""
    var throwable: Throwable? = null
    var flushCallback: FlushCallback? = null
    var fileMaxSize = 0L
    var useConsoleLog = false

    interface FlushCallback {
        fun callback(done: Boolean)
    }

    /** Drops the references it holds; the message is not used afterwards. */
    fun recycle() {
        throwable = null
        flushCallback = null
        content = ""
    }
}
