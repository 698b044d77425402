package com.dorvarex.lanvivan.basesdk.utils

import android.util.Base64

/** The form the device id (hdid) travels in to the backend: URL-safe Base64 of its UTF-8 bytes. */
object HdidEncoder {

    @JvmStatic
    fun encode(hdid: String?): String =
        Base64.encodeToString((hdid ?: "").toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
