/*
 * Sends feedback text, an email and photo paths through the feedback service that ServiceProvider
 * returns. The identifier from HiidoSDK is read once, when the object is first used, and reused
 * for each send.
 */
package com.dorvarex.lanvivan.basesdk.utils

import ads.impl.base.BasicConfig
import base.ServiceProvider
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService

object FeedbackUtils {
    private var guid = ""

    init {
        guid = getHiidoId()
    }

    fun sendFeedback(feedbackMsg: String, email: String, photoPathList: List<String>) {
        val data = FeedbackData.a(
            "flashdogff-android",
            uid,
            feedbackMsg
        ).b(photoPathList).k(guid).j(email).i("").l("0").l()
        val service = ServiceProvider.getService(IFeedbackService::class.java)
        // If no feedback service is registered, the feedback is dropped without an error.
        service?.a(data)
    }

    fun getHiidoId(): String{
        val sdk = HiidoSDK.instance()
        return sdk.e(BasicConfig.getInstance().appContext)
    }

    private val uid: Long
        get() = 0
}
