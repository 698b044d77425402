/*
 * Hosts the feedback screen. startAction launches it, and onCreate registers it with
 * VirtualWindow, adds FeedbackMainFragment on a first creation and clears the shared feedback text
 * and contact fields. onDestroy clears the registration.
 */
package com.dorvarex.lanvivan.feedback.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorvarex.lanvivan.basesdk.BaseActivity
import com.dorvarex.lanvivan.feedback.viewmodel.FeedbackViewModel
import ads.impl.base.VirtualWindow

public class FeedbackActivity : BaseActivity() {

    companion object {
        private const val TAG = "FeedbackActivity"

        fun startAction(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered as the current activity until it is destroyed
        VirtualWindow.currentActivity = this
        setTransparentBars()
        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, FeedbackMainFragment(), "FeedbackMainFragment").commit()
        }
        // Runs on every creation, so entered text is also cleared after recreation.
        resetData()
    }

    override fun onDestroy() {
        super.onDestroy()
        VirtualWindow.currentActivity = null
    }

    private fun resetData() {
        FeedbackViewModel.setFeedbackText("")
        FeedbackViewModel.setContactInfo("")
    }
}
