package com.dralavio.screenrecord.media

import android.graphics.Bitmap

/** A watermark image and its top-left position in the video's pixels. */
class WaterMarkInfo {
    lateinit var bitmap: Bitmap
    var x: Int = 0
    var y: Int = 0
}
