package shared

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

object BitmapUtils {
    /** A copy of the source with the mark drawn at (x, y) with the given alpha (0-255). */
    fun addWatermark(src: Bitmap, mark: Bitmap, x: Int, y: Int, alpha: Int): Bitmap {
        val result = src.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(result).drawBitmap(mark, x.toFloat(), y.toFloat(), Paint().apply { this.alpha = alpha })
        return result
    }
}
