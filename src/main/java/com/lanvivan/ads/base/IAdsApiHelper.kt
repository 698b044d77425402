/*
 * Wraps a platform ad object of type T. loadAds passes straight to realLoadAds, while showAds
 * first subscribes the show handler to AdsApiHelperEvent posts on RxBus and then calls
 * realShowAds. Subscriptions are kept in a shared CompositeDisposable and indexed by AdsModel in
 * disposableMap. Registering again for the same model disposes the earlier subscription, so each
 * model keeps at most one live show subscription. A dismiss event ends with onDestroy for that
 * model.
 */
package com.lanvivan.ads.base

import com.lanvivan.ads.HiidoAdAction
import com.lanvivan.ads.event.AdsApiHelperEvent
import com.lanvivan.ads.event.AdsApiHelperEventType
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.impl.fb.FBAdsTransform
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.Logger
import ads.impl.base.HiidoAdsReporter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Ads api helper
 *
 */
abstract class IAdsApiHelper<T>(adsInfoViewModel: AdsInfoViewModel) : FBAdsTransform(adsInfoViewModel) {

    companion object {
        private val tag = IAdsApiHelper::class.java.simpleName
    }

    /**
     * Holds every show-event subscription. It is set back to null after dispose because a disposed
     * CompositeDisposable would immediately dispose anything added to it later.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Maps each AdsModel to its latest show-event subscription so unSubscribe(adsModel) can find
     * it. Entries are overwritten by later registrations rather than deleted.
     */
    private var disposableMap: HashMap<AdsModel, Disposable>? = null

    private fun unSubscribe() {
        compositeDisposable?.dispose()
        compositeDisposable = null
    }

    /**
     * add subscribe disposable
     * @param adsModel the ads info
     * @param disposable the subscribe
     */
    private fun addSubscribe(adsModel: AdsModel, disposable: Disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
        }
        if (disposableMap == null) {
            disposableMap = hashMapOf()
        }
        disposableMap?.put(adsModel, disposable)
        compositeDisposable?.add(disposable)
    }

    /**
     * remove the subscribe of the ads
     * @param adsModel the ads info
     */
    protected fun unSubscribe(adsModel: AdsModel) {
        // CompositeDisposable.remove also disposes the removed subscription, so the old handler
        // stops receiving events.
        disposableMap?.get(adsModel)?.let {
            compositeDisposable?.remove(it)
        }
    }

    abstract fun onDestroy(adsModel: AdsModel)

    /**
     * api event call back
     * @param adsShowHandler the show event
     */
    fun registerShowEvent(adsModel: AdsModel, adsShowHandler: IAdsShowHandler, basicAdsInfo: BasicAdsInfo) {
        // Events are delivered on the Android main thread, so handler callbacks and reporting run
        // there.
        val disposable = RxBus.getInstance().toObservable(AdsApiHelperEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event: AdsApiHelperEvent ->
            Logger.info(tag, "registerShowEvent event it.adsModel = ${event.adsModel},it.adsType = ${event.type}")
            // Every helper listens on the same bus, so events for other ad models are ignored.
            if (event.adsModel == adsModel) {
                when (event.type) {
                    AdsApiHelperEventType.AdsShow -> {
                        adsShowHandler.onShow(adsModel)
                        //流水报送-广告曝光
                        HiidoAdsReporter.reportAdsAction(adsModel.adsSiteId.siteId,
                                HiidoAdAction.AD_SHOW.adaction, basicAdsInfo.adPlatType)
                    }
                    AdsApiHelperEventType.AdsClick -> {
                        adsShowHandler.onClick(adsModel)
                        //流水报送-广告点击
                        HiidoAdsReporter.reportAdsAction(adsModel.adsSiteId.siteId,
                                HiidoAdAction.AD_CLICK.adaction, basicAdsInfo.adPlatType)
                    }
                    AdsApiHelperEventType.AdsDismiss -> {
                        adsShowHandler.onDismiss(adsModel)
                        // onDestroy runs after the handler's onDismiss, so the subclass releases
                        // the ad only once the caller has been told.
                        onDestroy(adsModel)
                    }
                }
            }
        }
        // Dropping any earlier subscription for this model first means repeated shows do not
        // deliver each event to several handlers.
        unSubscribe(adsModel)
        addSubscribe(adsModel, disposable)
    }

    /**
     * Loading registers no event subscription; results reach the caller only through realLoadAds.
     */
    fun loadAds(adsModel: AdsModel, ad: T, adsLoadHandler: IAdsLoadHandler, basicAdsInfo: BasicAdsInfo) {
        realLoadAds(adsModel, ad, adsLoadHandler, basicAdsInfo)
    }

    /**
     * The handler hears the ad's show, click and dismiss from the events its realShowAds posts.
     */
    fun showAds(adsModel: AdsModel, ad: T, adsShowHandler: IAdsShowHandler, basicAdsInfo: BasicAdsInfo) {
        // Subscribing before realShowAds means the subscription already exists when the show
        // starts posting events.
        registerShowEvent(adsModel, adsShowHandler, basicAdsInfo)
        realShowAds(adsModel, ad, adsShowHandler, basicAdsInfo)
    }

    /**
     * api load
     */
    abstract fun realLoadAds(adsModel: AdsModel, ad: T, adsLoadHandler: IAdsLoadHandler, basicAdsInfo: BasicAdsInfo)

    /**
     * api show
     */
    abstract fun realShowAds(adsModel: AdsModel, ad: T, adsShowHandler: IAdsShowHandler, basicAdsInfo: BasicAdsInfo)

}
