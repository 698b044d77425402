package com.dorvarex.lanvivan.basesdk.http

/**
 * The envelope of every backend answer: status/code 0 or 200 is success, message tells why not,
 * data is the payload (null when the server had none).
 */
class CommonModel<out T>(
    val code: Int = 0,
    val status: Int = 0,
    var message: String = "",
    val data: T? = null
) {
    override fun toString(): String = "CommonModel(code=$code, status=$status, message=$message, data=$data)"
}
