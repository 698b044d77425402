package ads.impl.base

import android.app.Application
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import com.lanvivan.ads.AdsManager
import com.lanvivan.ads.base.AdsAdapter
import com.lanvivan.ads.base.AdsHandlerAdapter
import com.lanvivan.ads.base.AdsLifecycle
import com.lanvivan.ads.base.AdsLoadHandler
import com.lanvivan.ads.base.AdsLoadShowHandler
import com.lanvivan.ads.base.AdsShowHandler
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo

class CustomAdsAdapter(private val adsInfoViewModel: AdsInfoViewModel) : AdsAdapter, AdsLifecycle {

    private val adsHelper = CustomAdsApiHelper(adsInfoViewModel)

    override fun init(application: Application) {
    }

    override fun addLifecycleListener(lifecycle: Lifecycle, adsModel: AdsModel) {
        super.addLifecycleListener(lifecycle, adsModel)
    }

    override fun loadShowAds(owner: LifecycleOwner, adsModel: AdsModel, adsLoadShowHandler: AdsLoadShowHandler, basicAdsInfo: BasicAdsInfo) {
        // Loading uses the AdsManager context, not anything taken from owner.
        loadAds(AdsManager.getInstance().context, adsModel,
                object : AdsHandlerAdapter() {
                    override fun onLoaded(adsModel: AdsModel) {
                        // Showing starts before the caller gets onLoaded. The handler must also
                        // implement AdsShowHandler, or this cast throws ClassCastException.
                        showAds(owner, adsModel, adsLoadShowHandler as AdsShowHandler, basicAdsInfo)
                        adsLoadShowHandler.onLoaded(adsModel)
                    }

                    override fun onLoadFailed(adsModel: AdsModel) {
                        adsLoadShowHandler.onLoadFailed(adsModel)
                    }
                }, basicAdsInfo)
    }

    override fun onDestroy(adsModel: AdsModel) {
        adsHelper.onDestroy(adsModel)
    }

    override fun loadAds(context: Context, adsModel: AdsModel, adsLoadHandler: AdsLoadHandler, basicAdsInfo: BasicAdsInfo) {
        // The given context is not passed on; the helper gets a fresh placeholder object instead.
        adsHelper.loadAds(adsModel, Any(), adsLoadHandler, basicAdsInfo)
    }

    override fun showAds(owner: LifecycleOwner, adsModel: AdsModel, adsShowHandler: AdsShowHandler, basicAdsInfo: BasicAdsInfo) {
        val lifecycle = owner.lifecycle
        // The owner's lifecycle is registered before the show begins, so the listener is already
        // in place once the ad is displayed.
        addLifecycleListener(lifecycle, adsModel)
        adsHelper.showAds(adsModel, Any(), adsShowHandler, basicAdsInfo)
    }

    companion object {

        private val TAG = CustomAdsAdapter::class.java.simpleName
    }
}
