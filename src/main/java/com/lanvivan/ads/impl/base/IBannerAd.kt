/*
 * Base class for banner ads that puts the loaded ad view into a ViewGroup passed in
 * adsModel.extra. showAd detaches the view from any old parent and clears the target. Depending on
 * the show type, it then adds the view directly or wraps it in an inflated layout that has a close
 * button. The close button and adClicked both remove that wrapper from the target, and the close
 * button also reports a dismissal through RxBus and AdsManager.
 */
package com.lanvivan.ads.impl.base

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lanvivan.ads.R
import com.lanvivan.ads.event.AdsApiHelperEvent
import com.lanvivan.ads.event.AdsApiHelperEventType
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.AdsType
import com.lanvivan.ads.model.BasicAdsInfo
import com.lanvivan.ads.base.IAdsLoadShowHandler
import com.lanvivan.ads.base.IAdsShowHandler
import com.lanvivan.ads.AdsManager
import ads.impl.base.BaseAd
import ads.impl.base.BasicConfig
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.Logger

abstract class IBannerAd(
    context: Context,
    adsInfoViewModel: AdsInfoViewModel,
    adsModel: AdsModel,
    basicInfo: BasicAdsInfo
) : BaseAd(
    context,
    adsInfoViewModel,
    adsModel, basicInfo
) {

    companion object {
        private val TAG = IBannerAd::class.java.simpleName
    }

    /**
     * 统一父的ContentView
     */
    var bannerContainer: ViewGroup? = null

    /**
     * Removes only the wrapper from the target, so a plain Banner view added directly stays unless
     * a wrapper remains from an earlier show.
     */
    override fun adClicked() {
        super.adClicked()
        adsModel.extra?.takeIf { it is ViewGroup }?.let {
            bannerContainer?.let { container ->
                (it as ViewGroup).removeView(container)
            }
        }
    }

    override fun showAd(adsModel: AdsModel, adsShowHandler: IAdsLoadShowHandler) {
        // When getAd returns null, nothing is shown and neither success nor failure is reported.
        getAd()?.also { adView ->
            registerShowEvent(adsModel, adsShowHandler as IAdsShowHandler)
            // The cast assumes the ad object is a View and throws otherwise.
            val view = adView as View
            adsModel.extra?.takeIf { it is ViewGroup }?.let {
                // A View can have only one parent, so it is taken out of any earlier parent before
                // it is added again.
                view.parent?.takeIf { it is ViewGroup }?.let {
                    (it as ViewGroup).removeView(view)
                }
                val container = it as ViewGroup
                // Clearing the target means each show replaces whatever it held before, including
                // an earlier wrapper.
                container.removeAllViews()
                when (basicInfo.adShowType) {
                    AdsType.Banner.adsShowType -> {
                        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    }
                    AdsType.Banner320_250.adsShowType -> {
                        val basicConfig = BasicConfig.getInstance()
                        // Inflated with attachToRoot false, so the layout params come from the
                        // target while the next line adds the view explicitly.
                        bannerContainer = LayoutInflater.from(basicConfig.appContext).inflate(R.layout.facebook_banner_250_ad_unit, container, false) as ConstraintLayout
                        container.addView(bannerContainer)
                        bannerContainer?.run {
                            // Index 0 makes the ad the first child of the wrapper, so the close
                            // button is drawn over it.
                            addView(view, 0)
                            findViewById<ImageView>(R.id.facebook_banner_250_iv_close)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(it: View?) {
                                        container.removeView(bannerContainer)
                                        RxBus.getDefault().post(AdsApiHelperEvent(adsModel, AdsApiHelperEventType.AdsDismiss))
                                        // The manager callback is posted to its handler, so it
                                        // runs after this click handler returns.
                                        AdsManager.getHandler().post {
                                            AdsManager.getInstance().onAdDismissed(adsModel)
                                        }
                                    }
                                })
                        }
                    }
                    else -> {
                        // An unknown show type leaves the target empty, but AdsShow is still
                        // posted below.
                        Logger.info(TAG, "inflateBannerAd adsType isInvalidate")
                    }
                }
                RxBus.getDefault().post(AdsApiHelperEvent(adsModel, AdsApiHelperEventType.AdsShow))
            } ?: kotlin.run {
                // Reached when extra is null or not a ViewGroup, and the message records both
                // checks.
                val errorMessage = "showBannerAdView adsModel.extra != null = ${adsModel.extra != null},adsModel.extra is ViewGroup =" + " " + "${adsModel.extra is ViewGroup}"
                Logger.warn(TAG, errorMessage)
                adsShowHandler.onShowFail(adsModel, TAG + "showBannerAdView error message = $errorMessage")
            }
        }
    }
}
