/*
 * Connects ad load and show requests to an Admob-backed factory, wrapping each caller handler so
 * adapter bookkeeping runs alongside forwarding. loadShowAds loads and, on success, goes straight
 * into showAds, while loadAds only loads. Each load that returns an ad posts a delayed timeout
 * runnable on the AdsManager handler and records it in a map keyed by AdsModel, and later success
 * or failure callbacks remove it. Show callbacks check the skip fragment on show, cancel its timer
 * on click, and unsubscribe and remove it on dismiss.
 */
package ads.impl.base

import android.app.Application
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import com.lanvivan.ads.base.IAdsAdapter
import com.lanvivan.ads.base.IAdsLoadHandler
import com.lanvivan.ads.base.AdsLoadHandlerImpl
import com.lanvivan.ads.base.IAdsLoadShowHandler
import com.lanvivan.ads.base.IAdsShowHandler
import com.lanvivan.ads.base.AdsShowLoadHandlerImpl
import com.lanvivan.ads.base.IAd
import com.lanvivan.ads.AdsManager
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.impl.base.BaseAdsAdapter
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.MobileAds

/**
 * <p>
 * Admob Ads Adapter
 */

class AdmobAdsAdapter(private val adsInfoViewModel: AdsInfoViewModel) : BaseAdsAdapter<AdActivity>(), IAdsAdapter {

    /**
     * Built with the same view model as the adapter; onDestroy and the timeout runnable both
     * destroy ads through it.
     */
    private val admobAdsFactory: AdmobAdsFactory = AdmobAdsFactory(adsInfoViewModel)

    /**
     * Holds at most one pending timeout runnable per AdsModel, so a later callback can remove it
     * from the handler queue.
     */
    private val mAdsTimeoutRunnableMap: MutableMap<AdsModel, Runnable> = mutableMapOf()

    companion object {
        // Used as the log tag and as the prefix of show-failure messages.
        val TAG: String = AdmobAdsAdapter::class.java.simpleName
    }

    override fun onDestroy(adsModel: AdsModel) {
        admobAdsFactory.onDestroy(adsModel)
    }

    override fun loadShowAds(
        lifecycleOwner: LifecycleOwner,
        adsModel: AdsModel,
        adsLoadShowHandler: IAdsLoadShowHandler,
        basicAdsInfo: BasicAdsInfo
    ) {
        // Event registration and the lifecycle listener are set up before the factory is asked to
        // load.
        registerEvent(adsModel, basicAdsInfo)
        lifecycleOwner.lifecycle.let { addLifecycleListener(it, adsModel) }
        // loadAds may return null, and then no timeout is posted for this load.
        val ad = admobAdsFactory.loadAds(
            AdsManager.getInstance().getContext(), adsModel, object : AdsShowLoadHandlerImpl() {
                // The caller hears of success first, then the timeout is cancelled, and only then
                // does showing start.
                override fun onLoadSuccess(adsModel: AdsModel) {
                    adsLoadShowHandler.onLoadSuccess(adsModel)
                    cancelTimeoutRunnable(adsModel)
                    // showAds registers the event and adds a lifecycle listener again for the same
                    // model.
                    showAds(lifecycleOwner, adsModel, adsLoadShowHandler, basicAdsInfo)
                }

                // The timeout is cancelled before the failure is reported, and obj is not passed
                // on.
                override fun onLoadFail(adsModel: AdsModel, obj: Any?) {
                    cancelTimeoutRunnable(adsModel)
                    adsLoadShowHandler.onLoadFail(adsModel)
                }

                override fun onLoadStart(adsModel: AdsModel) {
                    adsLoadShowHandler.onLoadStart(adsModel)
                }

                // Only forwards the factory's own timeout; the adapter's runnable reports straight
                // to adsLoadShowHandler and bypasses this wrapper.
                override fun onLoadTimeout(adsModel: AdsModel) {
                    adsLoadShowHandler.onLoadTimeout(adsModel)
                }

                override fun onShow(adsModel: AdsModel) {
                    adsLoadShowHandler.onShow(adsModel)
                    checkShowSkipFragment(adsModel, basicAdsInfo)
                }

                override fun onClick(adsModel: AdsModel) {
                    adsLoadShowHandler.onClick(adsModel)
                    cancelSkipTimerOnClickAds(adsModel)
                }

                // The caller is told first, then the event subscription and the skip fragment are
                // torn down.
                override fun onDismiss(adsModel: AdsModel) {
                    adsLoadShowHandler.onDismiss(adsModel)
                    unSubscribe(basicAdsInfo)
                    removeSkipFragment()
                }

            }, basicAdsInfo
        )
        // The timeout is only posted after loadAds returns, so a callback fired during that call
        // finds no runnable to cancel.
        ad?.let {
            postTimeoutRunnable(adsModel, ad, adsLoadShowHandler, getLoadTimeOut(basicAdsInfo))
        }
    }

    override fun showAds(
        lifecycleOwner: LifecycleOwner,
        adsModel: AdsModel,
        adsShowHandler: IAdsShowHandler,
        basicAdsInfo: BasicAdsInfo
    ) {
        registerEvent(adsModel, basicAdsInfo)
        // When there is no lifecycle, the factory is never called and only onShowFail is reported.
        if (lifecycleOwner.lifecycle != null) {
            lifecycleOwner.lifecycle.let { addLifecycleListener(it, adsModel) }
            admobAdsFactory.showAds(
                adsModel, object : IAdsShowHandler {
                    override fun onShow(adsModel: AdsModel) {
                        adsShowHandler.onShow(adsModel)
                        checkShowSkipFragment(adsModel, basicAdsInfo)
                    }

                    override fun onClick(adsModel: AdsModel) {
                        adsShowHandler.onClick(adsModel)
                        cancelSkipTimerOnClickAds(adsModel)
                    }

                    override fun onDismiss(adsModel: AdsModel) {
                        adsShowHandler.onDismiss(adsModel)
                        unSubscribe(basicAdsInfo)
                        removeSkipFragment()
                    }

                    override fun onShowFail(adsModel: AdsModel, obj: Any?) {
                        // The factory's obj is dropped; the message is TAG with no separator,
                        // giving "AdmobAdsAdaptershowAds error onShowFail.".
                        adsShowHandler.onShowFail(adsModel, "${TAG}showAds error onShowFail.")
                    }

                }, basicAdsInfo
            )
        } else {
            adsShowHandler.onShowFail(adsModel, "${TAG}showAds error fragment.activity == null")
        }
    }

    /**
     * Any Throwable from initialization is printed and swallowed, so init never throws.
     */
    override fun init(application: Application) {
        try {
            MobileAds.initialize(application)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Unlike loadShowAds, this path registers no event and no lifecycle listener.
     */
    override fun loadAds(
        context: Context,
        adsModel: AdsModel,
        adsLoadHandler: IAdsLoadHandler,
        basicAdsInfo: BasicAdsInfo
    ) {
        val ad = admobAdsFactory.loadAds(context, adsModel, object : AdsLoadHandlerImpl() {
            override fun onLoadSuccess(adsModel: AdsModel) {
                // Here the timeout is cancelled before the caller is told, the reverse of the
                // success order in loadShowAds.
                cancelTimeoutRunnable(adsModel)
                adsLoadHandler.onLoadSuccess(adsModel)
            }

            override fun onLoadFail(adsModel: AdsModel, obj: Any?) {
                cancelTimeoutRunnable(adsModel)
                adsLoadHandler.onLoadFail(adsModel)
            }

        }, basicAdsInfo)
        ad?.let {
            postTimeoutRunnable(adsModel, ad, adsLoadHandler, getLoadTimeOut(basicAdsInfo))
        }
    }

    /**
     * A timeOutLimit of zero or less posts nothing, so that load has no timeout.
     */
    private fun postTimeoutRunnable(adsModel: AdsModel, ad:IAd, adsLoadHandler: IAdsLoadHandler, timeOutLimit: Long) {
        // 加载超时监听
        if (timeOutLimit > 0) {
            // Removes any earlier runnable for the same model, so repeated loads never leave two
            // queued.
            cancelTimeoutRunnable(adsModel)
            val loadTimeoutRunnable = object: Runnable {
                override fun run() {
                    // Only an interstitial that is still not loaded is timed out. It is destroyed
                    // and reported with onLoadTimeout, not onLoadFail. Other ad types do nothing
                    // when the runnable runs.
                    if (ad is AdmobInterstitialAd) {
                        if (!ad.isAdLoaded()) {
                            Logger.log(TAG, "AdmobAdsAdapter AdmobInterstitialAd load time out!")
                            admobAdsFactory.onDestroy(adsModel)
                            adsLoadHandler.onLoadTimeout(adsModel)
                            mAdsTimeoutRunnableMap.remove(adsModel)
                        }
                    }
                }
            }
            // The delay is in milliseconds: a limit of 5000 runs the check five seconds later
            // unless it is cancelled first.
            AdsManager.getHandler().postDelayed(loadTimeoutRunnable, timeOutLimit)
            // Stored after posting, replacing any entry for the model, so cancelTimeoutRunnable
            // can find it.
            mAdsTimeoutRunnableMap.put(adsModel, loadTimeoutRunnable)
        }
    }

    /**
     * Does nothing when no runnable is recorded for the model.
     */
    private fun cancelTimeoutRunnable(adsModel: AdsModel) {
        mAdsTimeoutRunnableMap[adsModel]?.apply {
            // removeCallbacks keeps the queued runnable from running, and removing the map entry
            // lets a later load post a fresh one.
            AdsManager.getHandler().removeCallbacks(this)
            mAdsTimeoutRunnableMap.remove(adsModel)
        }
    }
}
