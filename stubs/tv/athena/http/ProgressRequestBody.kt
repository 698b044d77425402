// Stand-in for the athena HTTP SDK's upload-progress body (tv.athena.http, not served): passes the
// body on and tells the listener how many bytes were written.
package tv.athena.http

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import tv.athena.http.api.IProgressListener

class ProgressRequestBody(private val body: RequestBody, private val listener: IProgressListener) : RequestBody() {

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        val counting = object : ForwardingSink(sink) {
            var written = 0L
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                listener.onProgress(written, total)
            }
        }
        val buffered = Okio.buffer(counting)
        body.writeTo(buffered)
        buffered.flush()
    }
}
