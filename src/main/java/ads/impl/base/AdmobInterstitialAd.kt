/*
 * Wraps a full-screen AdMob interstitial in the shared BaseAd lifecycle. loadAd must run before
 * getAd, isAdLoaded or showAd. It builds the SDK ad, attaches a listener and requests the ad. The
 * listener turns SDK events into the BaseAd hooks (adLoaded, adLoadError, adShow, adClicked,
 * adDismiss) and the caller's load handler. showAd only calls show() once the SDK reports the ad
 * as loaded.
 */
package ads.impl.base

import android.content.Context
import com.lanvivan.ads.base.IAdsLoadHandler
import com.lanvivan.ads.base.IAdsLoadShowHandler
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdmobInterstitialAd(context: Context, adsInfoViewModel: AdsInfoViewModel, adsModel: AdsModel, basicInfo: BasicAdsInfo) :
    BaseAd(context, adsInfoViewModel, adsModel, basicInfo) {
    companion object {
        val TAG: String = AdmobInterstitialAd::class.java.simpleName
    }
    /**
     * Set only in loadAd, so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Set by destroyAd or setDestroy and read when a load succeeds.
     */
    private var destroyed = false

    fun setDestroy(destroy: Boolean) {
        this.destroyed = destroy
    }

    fun isDestroy(): Boolean {
        return this.destroyed
    }

    override fun getAd(): Any {
        return mInterstitialAd
    }
    fun isAdLoaded(): Boolean {
        return mInterstitialAd.isLoaded
    }
    override fun showAd(adsModel: AdsModel, adsShowHandler: IAdsLoadShowHandler) {
        if (mInterstitialAd.isLoaded) {
            // When the check above fails, the handler gets onShowFail with code -1 and show() is
            // never called.
            registerShowEvent(adsModel,adsShowHandler)
            mInterstitialAd.show()
        } else {
            adsShowHandler.onShowFail(adsModel, -1)
            Logger.info(TAG, "The interstitial wasn't loaded yet.")
        }
    }

    override fun loadAd(adsLoadHandler: IAdsLoadHandler) {
        // Each call replaces the previous instance, and the new listener is attached only to this
        // new one.
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd.setAdUnitId(getPlacementId())
        mInterstitialAd.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // A destroyed ad ignores late load results
                if (isDestroy()) return
                adLoaded()
                adsLoadHandler.onLoadSuccess(adsModel)
            }

            // The SDK error code is passed to adLoadError as text, while the load handler receives
            // only the model.
            override fun onAdFailedToLoad(i: Int) {
                adLoadError(i.toString())
                adsLoadHandler.onLoadFail(adsModel)
            }

            override fun onAdOpened() {
                //广告被展示了
                Logger.info(TAG, "onInterstitialDisplayed adsModel = $adsModel")
                adShow()
            }

            override fun onAdClicked() {
                //广告被点击了
                adClicked()
            }

            // Only logged; no BaseAd hook runs for this event.
            override fun onAdLeftApplication() {
                Logger.info(TAG, "AdmobInterstitialAd onAdLeftApplication adsModel = $adsModel")
            }

            override fun onAdClosed() {
                //广告被关闭了
                adDismiss()
            }
        })
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    override fun destroyAd() {
        // The base cleanup runs first, and then the flag is set.
        super.destroyAd()
        destroyed = true
    }
}
