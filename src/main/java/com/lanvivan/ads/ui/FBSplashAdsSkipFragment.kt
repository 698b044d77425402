package com.lanvivan.ads.ui

import android.app.DialogFragment
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.lanvivan.ads.R
import com.lanvivan.ads.event.FBSplashAdsSkipEvent
import com.lanvivan.ads.model.AdsModel

/**
 * The skip button laid over a full-screen ad. It counts down SKIP_SECONDS, then a press posts
 * FBSplashAdsSkipEvent, which closes the ad. A click on the ad itself ends the countdown at once.
 */
class FBSplashAdsSkipFragment : DialogFragment() {

    companion object {
        const val TAG = "FBSplashAdsSkipFragment"
        private const val SKIP_SECONDS = 5

        fun newInstance(): FBSplashAdsSkipFragment = FBSplashAdsSkipFragment()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var adsModel: AdsModel? = null
    private var secondsLeft = SKIP_SECONDS
    private var skipButton: Button? = null

    private val tick = object : Runnable {
        override fun run() {
            secondsLeft--
            showSeconds()
            if (secondsLeft > 0) handler.postDelayed(this, 1000)
        }
    }

    fun setAdsModel(adsModel: AdsModel) {
        this.adsModel = adsModel
    }

    fun cancelSkipTimer(adsModel: AdsModel) {
        if (adsModel == this.adsModel) {
            handler.removeCallbacks(tick)
            secondsLeft = 0
            showSeconds()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_fb_splash_ads_skip, container, false)
        skipButton = view.findViewById(R.id.fb_splash_ads_skip)
        skipButton?.setOnClickListener {
            if (secondsLeft <= 0) RxBus.getDefault().post(FBSplashAdsSkipEvent())
        }
        secondsLeft = SKIP_SECONDS
        showSeconds()
        handler.postDelayed(tick, 1000)
        return view
    }

    private fun showSeconds() {
        skipButton?.text = if (secondsLeft > 0) getString(R.string.fb_splash_ads_skip_countdown, secondsLeft) else getString(R.string.fb_splash_ads_skip)
    }

    override fun onDestroyView() {
        handler.removeCallbacks(tick)
        skipButton = null
        super.onDestroyView()
    }
}
