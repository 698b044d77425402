/*
 * Adapts the Audience Network SDK to the shared ads adapter contract by handing loading and
 * showing to an FBAdsApi instance and wrapping the caller's handlers. Load and load-then-show
 * calls pass a wrapped handler whose success and failure callbacks cancel any pending timeout.
 * When the FBAdsApi call returns an ad, a delayed runnable is posted on AdsManager's handler and
 * recorded per AdsModel. Show callbacks forward to the caller first, then start, cancel or remove
 * the skip fragment. onDestroy cancels the model's timeout before FBAdsApi releases it.
 */
package ads.impl.base

import android.app.Application
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkActivity
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.lanvivan.ads.base.IAdsLifecycle
import com.lanvivan.ads.base.IAdsLoadHandler
import com.lanvivan.ads.base.AdsLoadHandlerImpl
import com.lanvivan.ads.base.IAdsLoadShowHandler
import com.lanvivan.ads.base.IAdsShowHandler
import com.lanvivan.ads.base.AdsShowLoadHandlerImpl
import com.lanvivan.ads.AdsManager
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.impl.base.BaseAdsAdapter
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo
import com.dorvarex.lanvivan.basesdk.utils.Logger

class FBAdsAdapter constructor(private val adsInfoViewModel: AdsInfoViewModel): BaseAdsAdapter<AudienceNetworkActivity>(), IAdsLifecycle {

    private val fbAdsApi = FBAdsApi(FBAdsApiHelper(adsInfoViewModel), adsInfoViewModel)
    /**
     * Holds at most one pending timeout per AdsModel, so lookups depend on AdsModel equality;
     * entries leave when cancelled or when an unloaded interstitial times out.
     */
    private val mAdsTimeoutRunnableMap = mutableMapOf<AdsModel, Runnable>()
    companion object{
        private val TAG = FBAdsAdapter::class.java.simpleName
    }

    override fun onDestroy(adsModel: AdsModel) {
        cancelTimeoutRunnable(adsModel)
        fbAdsApi.onDestroy(adsModel)
    }

    override fun init(application: Application) {
        // SDK initialization is skipped inside the Audience Network's own process; the debug flag
        // is set only for a debuggable config.
        if (!AudienceNetworkAds.isInAdsProcess(application)) {
            AudienceNetworkAds.initialize(application)
            if (BasicConfig.getInstance().isDebuggable) {
                AdSettings.setDebugBuild(true)
            }
        }
    }

    // An interstitial still not loaded when the limit runs out is destroyed and reported as timed out.
    private fun postTimeoutRunnable(adsModel: AdsModel, ad: Ad, adsLoadHandler: IAdsLoadHandler, timeOutLimit: Long) {
        // A limit of zero or below posts nothing, so no timeout is ever reported for that load.
        if(timeOutLimit > 0) {
            // Cancelling first drops any runnable from an earlier load of the same model, so only
            // the latest load is timed.
            cancelTimeoutRunnable(adsModel)
            val runnable = object : Runnable {
                override fun run() {
                    // For any other Ad type the runnable does nothing, and its map entry stays
                    // until cancelTimeoutRunnable runs for that model.
                    if (ad is InterstitialAd) {
                        if (!ad.isAdLoaded) {
                            Logger.info(TAG, "FBAdsAdapter postTimeoutRunnable time out ")
                            fbAdsApi.onDestroy(adsModel)
                            adsLoadHandler.onLoadTimeout(adsModel)
                            mAdsTimeoutRunnableMap.remove(adsModel)
                        }
                    }
                }
            }
            AdsManager.getHandler().postDelayed(runnable, timeOutLimit)
            mAdsTimeoutRunnableMap[adsModel] = runnable
        }
    }

    private fun cancelTimeoutRunnable(adsModel: AdsModel) {
        // Inside run, this is the stored Runnable handed to removeCallbacks; a model with no entry
        // is a no-op.
        mAdsTimeoutRunnableMap[adsModel]?.run {
            AdsManager.getHandler().removeCallbacks(this)
            mAdsTimeoutRunnableMap.remove(adsModel)
        }
    }

    override fun loadAds(context: Context, adsModel: AdsModel, adsLoadHandler: IAdsLoadHandler, basicAdsInfo: BasicAdsInfo) {
        // The failure message from the API is dropped, and the caller's handler gets only the
        // model.
        fbAdsApi.loadAds(context, adsModel, object: AdsLoadHandlerImpl(){
            override fun onLoadSuccess(model: AdsModel) {
                cancelTimeoutRunnable(model)
                adsLoadHandler.onLoadSuccess(model)
            }

            override fun onLoadFail(model: AdsModel, msg: Any?) {
                cancelTimeoutRunnable(model)
                adsLoadHandler.onLoadFail(model)
            }

        }, basicAdsInfo)?.let {
            // The timeout is posted only after loadAds returns a non-null ad; if success had
            // already fired synchronously, the runnable later sees isAdLoaded true and does
            // nothing.
            postTimeoutRunnable(adsModel, it, adsLoadHandler,  getLoadTimeOut(basicAdsInfo))
        }
    }

    override fun showAds(
        lifecycleOwner: LifecycleOwner,
        adsModel: AdsModel,
        adsShowHandler: IAdsShowHandler,
        basicAdsInfo: BasicAdsInfo
    ) {
        registerEvent(adsModel, basicAdsInfo)
        // A null lifecycle skips showing and falls through to the elvis branch, which reports a
        // show failure.
        lifecycleOwner.lifecycle?.run {
            addLifecycleListener(this, adsModel)
            fbAdsApi.showAds(adsModel, object: IAdsShowHandler{
                override fun onShow(model: AdsModel) {
                    adsShowHandler.onShow(model)
                    checkShowSkipFragment(model, basicAdsInfo)
                }
                override fun onClick(model: AdsModel) {
                    adsShowHandler.onClick(model)
                    cancelSkipTimerOnClickAds(model)
                }

                override fun onDismiss(model: AdsModel) {
                    adsShowHandler.onDismiss(model)
                    unSubscribe(basicAdsInfo)
                    removeSkipFragment()
                }

                override fun onShowFail(model: AdsModel, msg: Any?) {
                    // The API's failure message is replaced by a fixed text prefixed with the tag.
                    adsShowHandler.onShowFail(model, "$TAG" + "showAds onShowFail.")
                }
            }, basicAdsInfo)
        }?: adsShowHandler.onShowFail(adsModel, "$TAG" + "showAds error fragment.activity == null")
    }

    override fun loadShowAds(
        lifecycleOwner: LifecycleOwner,
        adsModel: AdsModel,
        adsLoadShowHandler: IAdsLoadShowHandler,
        basicAdsInfo: BasicAdsInfo
    ) {
        registerEvent(adsModel, basicAdsInfo)
        // Unlike showAds, the lifecycle is used without a null check, and loading uses the
        // application context from BasicConfig.
        addLifecycleListener(lifecycleOwner.lifecycle, adsModel)
        fbAdsApi.loadShowAds(BasicConfig.getInstance().appContext, adsModel, object : AdsShowLoadHandlerImpl(){
            override fun onLoadSuccess(model: AdsModel) {
                cancelTimeoutRunnable(model)
                adsLoadShowHandler.onLoadSuccess(model)
            }

            override fun onLoadFail(model: AdsModel, msg: Any?) {
                cancelTimeoutRunnable(model)
                adsLoadShowHandler.onLoadFail(model)
            }

            override fun onLoadStart(model: AdsModel) {
                adsLoadShowHandler.onLoadStart(model)
            }

            // Timeouts reported by the API are only forwarded; the local runnable is left to the
            // load callbacks or onDestroy.
            override fun onLoadTimeout(model: AdsModel) {
                adsLoadShowHandler.onLoadTimeout(model)
            }

            override fun onShow(model: AdsModel) {
                adsLoadShowHandler.onShow(model)
                checkShowSkipFragment(model, basicAdsInfo)
            }

            override fun onClick(model: AdsModel) {
                adsLoadShowHandler.onClick(model)
                cancelSkipTimerOnClickAds(model)
            }

            // The caller hears of the dismissal before the subscription is dropped and the skip
            // fragment removed.
            override fun onDismiss(model: AdsModel) {
                adsLoadShowHandler.onDismiss(model)
                unSubscribe(basicAdsInfo)
                removeSkipFragment()
            }
        }, basicAdsInfo)?.let {
            postTimeoutRunnable(adsModel, it, adsLoadShowHandler, getLoadTimeOut(basicAdsInfo))
        }
    }
}
