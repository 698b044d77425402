/*
 * Base for ad wrappers: subclasses call adLoaded, adShow, adClicked and adDismiss as their ad
 * changes state, and the last three log and post an AdsApiHelperEvent carrying this ad's model on
 * the shared RxBus. registerShowEvent listens on that bus on the main thread, passes events whose
 * model equals the given one to an IAdsShowHandler, and reports shows and clicks through
 * HiidoAdsReporter. Subscriptions are kept per model in a map and a CompositeDisposable, both
 * created on first use; a dismiss event or destroyAd removes the model's subscription.
 */
package ads.impl.base

import android.content.Context
import com.lanvivan.ads.HiidoAdAction
import com.lanvivan.ads.base.IAd
import com.lanvivan.ads.base.IAdsShowHandler
import com.lanvivan.ads.event.AdsApiHelperEvent
import com.lanvivan.ads.event.AdsApiHelperEventType
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.HashMap

abstract class BaseAd constructor(
    protected val context: Context,
    private val adsInfoViewModel: AdsInfoViewModel,
    val adsModel: AdsModel,
    val basicInfo: BasicAdsInfo,
) :
    IAd {

    /**
     * Created on first use in addSubscribe; calling remove on it also disposes the subscription
     * being removed.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Lets unSubscribe(model) find a model's subscription; a later put for an equal model replaces
     * the entry.
     */
    private var disposableMap: HashMap<AdsModel, Disposable>? = null

    companion object {

        private val TAG = BaseAd::class.java.simpleName
    }

    fun getPlacementId(): String {
        // The adMateId serves as the placement id shown in every log line.
        return basicInfo.adMateId
    }

    protected fun adLoadError(errorMsg: String) {
        Logger.info(
            TAG,
            this::class.java.simpleName + " onAdFailedToLoad placementId =  " + getPlacementId() + ",errorMsg:" + errorMsg
        )
    }

    open fun adLoaded() {
        Logger.info(
            TAG,
            this::class.java.simpleName + " onAdLoaded placementId =  " + getPlacementId()
        )
    }

    open fun adShow() {
        Logger.info(
            TAG,
            this::class.java.simpleName + " adShow placementId =  " + getPlacementId()
        )

        // Any subscription from registerShowEvent for an equal model receives this, whichever
        // BaseAd made it; posting does no reporting by itself.
        RxBus.getInstance().post(AdsApiHelperEvent(adsModel, AdsApiHelperEventType.AdsShow))
    }

    open fun adClicked() {
        Logger.info(
            TAG,
            this::class.java.simpleName + " adClicked placementId =  " + getPlacementId()
        )

        RxBus.getInstance().post(AdsApiHelperEvent(adsModel, AdsApiHelperEventType.AdsClick))
    }

    open fun adDismiss() {
        Logger.info(
            TAG,
            this::class.java.simpleName + " adDismiss placementId =  " + getPlacementId()
        )

        RxBus.getInstance().post(AdsApiHelperEvent(adsModel, AdsApiHelperEventType.AdsDismiss))
    }


    // Forwards bus events for the given model to the handler; any earlier subscription for it is dropped.
    fun registerShowEvent(adsModel: AdsModel, adsShowHandler: IAdsShowHandler) {
        // Inside this method adsModel is the parameter, which shadows the property, so the filter
        // uses the caller's model.
        val disposable =
            RxBus.getInstance()
                .toObservable(AdsApiHelperEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Logger.info(
                        TAG,
                        "observeOn event it.adsModel = " + it.adsModel + ",it.adsType = " + it.type
                    )
                    // Matching uses AdsModel equality, so events posted by another ad with an
                    // equal model also reach this handler.
                    if (it.adsModel == adsModel) {
                        when (it.type) {
                            AdsApiHelperEventType.AdsShow -> {
                                adsShowHandler.onShow(adsModel)

                                HiidoAdsReporter.reportAdsAction(
                                    adsModel.adsSiteId.siteId,
                                    HiidoAdAction.AD_SHOW.adaction,
                                    basicInfo.adPlatType
                                )
                            }
                            AdsApiHelperEventType.AdsClick -> {
                                adsShowHandler.onClick(adsModel)

                                HiidoAdsReporter.reportAdsAction(
                                    adsModel.adsSiteId.siteId,
                                    HiidoAdAction.AD_CLICK.adaction,
                                    basicInfo.adPlatType
                                )
                            }
                            // A dismiss is not reported; it ends this subscription, so later
                            // events for the model are ignored until registerShowEvent runs again.
                            AdsApiHelperEventType.AdsDismiss -> {
                                adsShowHandler.onDismiss(adsModel)
                                unSubscribe(adsModel)
                            }
                        }
                    }
                }
        // The new subscription is built first, then the old one for this model is disposed before
        // its map entry is overwritten; without this the old one would stay live with no reference
        // left, and the handler would be called twice.
        unSubscribe(adsModel)
        addSubscribe(adsModel, disposable)
    }

    private fun unSubscribe() {
        compositeDisposable?.dispose()
        compositeDisposable = null
    }

    private fun addSubscribe(model: AdsModel, disposable: Disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
        }
        if (disposableMap == null) {
            disposableMap = HashMap()
        }
        disposableMap?.put(model, disposable)
        compositeDisposable?.add(disposable)
    }

    private fun unSubscribe(model: AdsModel) {
        // Nothing happens if the model was never registered or the collections were never created.
        disposableMap?.get(model)?.let {
            compositeDisposable?.remove(it)
        }
    }

    /**
     * Only the subscription for this ad's own model is dropped.
     */
    override fun destroyAd() {
        unSubscribe(adsModel)
    }

    protected abstract fun getAd(): Any?
}
