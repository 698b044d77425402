/*
 * Serializes a sensitivity preset into bytes, writes them over the sensitivity file and returns
 * the same bytes. Nothing is written when the bean is null or the file does not already exist.
 */
package ads.impl.base

import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.FFSensitivityListener as FFSensitivityManager
import okio.Buffer
import okio.Okio
import java.io.IOException

object SensitivityUtil {

    @Throws(IOException::class)
    fun getSensitivityByteArray(sensitivityBean: SensitivityBean?):ByteArray? {
        if(sensitivityBean == null ){
            return null
        }
        val sensitivityFile = FFSensitivityManager.sensitivityFileLazy
        if(sensitivityFile.exists()){
            val buffer = Buffer()
            // A negative general value skips every field, so an empty array is written and the
            // file ends up empty.
            if (sensitivityBean.general >= 0) {
                // Each Int is four big-endian bytes, so the layout is five ints (20 bytes)
                // followed by the UTF-8 name with no length prefix.
                buffer.writeInt(sensitivityBean.general)
                buffer.writeInt(sensitivityBean.redDot)
                buffer.writeInt(sensitivityBean.scope2x)
                buffer.writeInt(sensitivityBean.scope4x)
                buffer.writeInt(sensitivityBean.awm)
                buffer.writeUtf8(sensitivityBean.name)
            }
            buffer.flush()
            // Reading drains the buffer, so byteArray holds everything written above.
            val byteArray = buffer.readByteArray()
            buffer.close()
            // Opening the sink replaces the file's previous contents.
            val bufferedSink = Okio.buffer(Okio.sink(sensitivityFile))
            bufferedSink.write(byteArray, 0, byteArray.size)
            bufferedSink.flush()
            bufferedSink.close()
            return byteArray
        }
        return null
    }
}
