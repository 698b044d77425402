package com.dorvarex.lanvivan.feedback.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.dorvarex.lanvivan.basesdk.utils.FeedbackUtils
import com.dorvarex.lanvivan.basesdk.utils.Logger

class FeedbackViewModel : ViewModel() {

    /** True once a report is handed to the feedback service, false when that failed. */
    val submitResult = MutableLiveData<Boolean>()

    fun submitFeedback(feedbackMsg: String, contactInfo: String, photoPathList: List<String>) {
        submitResult.value = try {
            FeedbackUtils.sendFeedback(feedbackMsg, contactInfo, photoPathList)
            true
        } catch (e: Exception) {
            Logger.e(TAG, "submitFeedback failed", e)
            false
        }
    }

    companion object {
        private const val TAG = "FeedbackViewModel"

        /** The feedback draft, kept across screens. */
        private var feedbackText = ""
        private var contactInfo = ""

        fun setFeedbackText(text: String) {
            feedbackText = text
        }

        fun setContactInfo(info: String) {
            contactInfo = info
        }
    }
}
