/*
 * Connects the ads framework to a custom ad source by handing each load, show and destroy call to
 * a CustomAdsApiHelper built from the given AdsInfoViewModel. loadShowAds chains the two steps: it
 * loads, and only on success shows and then reports back. showAds registers a lifecycle listener
 * on the owner before asking the helper to show. init does nothing.
 */
package ads.impl.base

import android.app.Application
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import com.lanvivan.ads.AdsManager
import com.lanvivan.ads.base.IAdsAdapter
import com.lanvivan.ads.base.AdsLoadHandlerImpl
import com.lanvivan.ads.base.IAdsLifecycle
import com.lanvivan.ads.base.IAdsLoadHandler
import com.lanvivan.ads.base.IAdsLoadShowHandler
import com.lanvivan.ads.base.IAdsShowHandler
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo

class CustomAdsAdapter(private val adsInfoViewModel: AdsInfoViewModel) : IAdsAdapter, IAdsLifecycle {

    private val adsHelper = CustomAdsApiHelper(adsInfoViewModel)

    override fun init(application: Application) {
    }

    override fun addLifecycleListener(lifecycle: Lifecycle, adsModel: AdsModel) {
        super.addLifecycleListener(lifecycle, adsModel)
    }

    /**
     * The context comes from the AdsManager singleton, not from the owner. The handler is cast to
     * IAdsShowHandler, so it must implement both interfaces or the cast throws ClassCastException.
     */
    override fun loadShowAds(owner: LifecycleOwner, adsModel: AdsModel, adsLoadShowHandler: IAdsLoadShowHandler, basicAdsInfo: BasicAdsInfo) {
        loadAds(AdsManager.getInstance().context, adsModel,
                object : AdsLoadHandlerImpl() {
                    override fun onLoadSuccess(adsModel: AdsModel) {
                        // Showing starts before the caller is told that loading succeeded.
                        showAds(owner, adsModel, adsLoadShowHandler as IAdsShowHandler, basicAdsInfo)
                        adsLoadShowHandler.onLoadSuccess(adsModel)
                    }

                    // The error is dropped, so the caller only learns which model failed.
                    override fun onLoadFail(adsModel: AdsModel, error: Any?) {
                        adsLoadShowHandler.onLoadFail(adsModel)
                    }
                }, basicAdsInfo)
    }

    override fun onDestroy(adsModel: AdsModel) {
        adsHelper.onDestroy(adsModel)
    }

    /**
     * The context argument is not used, and the helper gets a new Any() on each call.
     */
    override fun loadAds(context: Context, adsModel: AdsModel, adsLoadHandler: IAdsLoadHandler, basicAdsInfo: BasicAdsInfo) {
        adsHelper.loadAds(adsModel, Any(), adsLoadHandler, basicAdsInfo)
    }

    override fun showAds(owner: LifecycleOwner, adsModel: AdsModel, adsShowHandler: IAdsShowHandler, basicAdsInfo: BasicAdsInfo) {
        val lifecycle = owner.lifecycle
        // The listener is attached to the owner's lifecycle before the helper shows the ad.
        addLifecycleListener(lifecycle, adsModel)
        adsHelper.showAds(adsModel, Any(), adsShowHandler, basicAdsInfo)
    }

    companion object {

        private val TAG = CustomAdsAdapter::class.java.simpleName
    }
}
