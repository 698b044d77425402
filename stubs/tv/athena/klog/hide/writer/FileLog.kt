// Stand-in for the athena log SDK's file writer (not served; the real one is native and
// encrypts with the public key): writes plain text lines to <logDir>/<namePrefix>.txt, keeping one
// older file (<namePrefix>.1.txt) when the maximum size is passed.
package tv.athena.klog.hide.writer

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.Writer

object FileLog {
    private var file: File? = null
    private var writer: Writer? = null
    private var minLevel = Log.VERBOSE
    private var maxSize = 0L
    private var console = false

    fun open(logDir: String, cacheDir: String, namePrefix: String, level: Int, mode: Int, publicKey: String) {
        close()
        File(logDir).mkdirs()
        file = File(logDir, "$namePrefix.txt")
        writer = FileWriter(file, true)
        minLevel = level
    }

    fun logWrite(
        verbose: Int, formatTime: String, logTime: Long, processPid: Int, threadId: Long,
        logType: String, tag: String, content: String, throwable: Throwable?
    ) {
        if (verbose < minLevel) return
        var line = "$formatTime $processPid-$threadId $logType/$tag: $content"
        if (throwable != null) line += "\n" + Log.getStackTraceString(throwable)
        if (console) Log.println(verbose, tag, content)
        val out = writer ?: return
        out.write(line)
        out.write("\n")
        val current = file
        if (maxSize > 0 && current != null && current.length() > maxSize) {
            out.close()
            current.renameTo(File(current.parentFile, current.name.removeSuffix(".txt") + ".1.txt"))
            writer = FileWriter(current, true)
        }
    }

    fun flush(isDiskWrite: Boolean) {
        writer?.flush()
    }

    fun close() {
        writer?.close()
        writer = null
    }

    fun level(level: Int) {
        minLevel = level
    }

    fun fileMaxSize(size: Long) {
        maxSize = size
    }

    fun useConsoleLog(use: Boolean) {
        console = use
    }
}
