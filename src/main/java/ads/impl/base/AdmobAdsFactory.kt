/*
 * Builds, caches and drives AdMob ad objects for each AdsModel behind the IAdsApi interface.
 * loadAds picks an ad class from the show type in BasicAdsInfo, starts its load and stores it in
 * mAdMap. showAds, getLoadedAds and onDestroy later find it there by the same model key. showAds
 * wraps the caller's show handler and forwards its show, click, dismiss and failure events.
 * loadShowAds chains the two, so a load success shows the ad at once.
 */
package ads.impl.base

import android.content.Context
import com.lanvivan.ads.base.AdsShowLoadHandlerImpl
import com.lanvivan.ads.base.IAd
import com.lanvivan.ads.base.IAdsApi
import com.lanvivan.ads.base.IAdsLoadHandler
import com.lanvivan.ads.base.IAdsLoadShowHandler
import com.lanvivan.ads.base.IAdsShowHandler
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.AdsType
import com.lanvivan.ads.model.BasicAdsInfo
import java.util.LinkedHashMap

class AdmobAdsFactory(val adsInfoViewModel: AdsInfoViewModel) : IAdsApi<IAd> {

    companion object {
        private val TAG = AdmobAdsFactory::class.java.simpleName
    }

    /**
     * Holds at most one ad per model, matched by AdsModel equality.
     */
    private val mAdMap: MutableMap<AdsModel, IAd> = LinkedHashMap()

    /**
     * Destroys the cached ad before dropping it from the map; a model with no entry is a no-op.
     */
    override fun onDestroy(adsModel: AdsModel) {
        mAdMap[adsModel]?.destroyAd()
        mAdMap.remove(adsModel)
    }

    override fun getLoadedAds(adsModel: AdsModel): IAd? {
        return mAdMap[adsModel]
    }

    override fun loadAds(
        context: Context,
        adsModel: AdsModel,
        adsLoadHandler: IAdsLoadHandler,
        basicInfo: BasicAdsInfo
    ): IAd? {
        // A null result means the show type has no matching ad class; the handler then gets
        // onLoadFail synchronously and null is returned.
        val ad = selectAd(context, adsModel, basicInfo)
        ad?.apply {
            loadAd(adsLoadHandler)
            // put returns any ad already cached for this model, and that ad is destroyed, so
            // reloading the same model replaces and releases the old one.
            mAdMap.put(adsModel, this)?.destroyAd()
        } ?: run {
            adsLoadHandler.onLoadFail(
                adsModel,
                TAG + "loadAds with inValidate AdsShowType"
            )
        }
        return ad
    }


    /**
     * Does nothing if no ad is cached for the model; basicAdsInfo is not read here.
     */
    override fun showAds(adsModel: AdsModel, adsShowHandler: IAdsShowHandler, basicAdsInfo: BasicAdsInfo) {

        mAdMap[adsModel]?.apply {
            showAd(
                adsModel,
                object : AdsShowLoadHandlerImpl() {
                    override fun onShow(model: AdsModel) {
                        adsShowHandler.onShow(model)
                    }
                    override fun onClick(model: AdsModel) {
                        adsShowHandler.onClick(model)
                    }
                    override fun onDismiss(model: AdsModel) {
                        adsShowHandler.onDismiss(model)
                        onDestroy(model)
                    }
                    override fun onShowFail(model: AdsModel, errorMsg: Any?) {
                        adsShowHandler.onShowFail(model, errorMsg)
                    }
                }
            )
        }
    }


    // Creates the ad implementation that matches the configured show type.
    private fun selectAd(
        context: Context,
        model: AdsModel,
        info: BasicAdsInfo
    ): IAd? {
        // Banner and Banner320_250 share AdmobBannerAd, which picks the size itself from the same
        // show type, so Banner320_250 becomes a medium rectangle there; any other show type yields
        // null.
        return when (info.adShowType) {
            AdsType.InsertScreenAds.adsShowType -> {
                AdmobInterstitialAd(context,adsInfoViewModel, model, info)
            }
            AdsType.Banner.adsShowType -> {
                AdmobBannerAd(context,adsInfoViewModel, model, info)
            }
            AdsType.Banner320_250.adsShowType -> {
                AdmobBannerAd(context,adsInfoViewModel, model, info)
            }
            AdsType.Native.adsShowType -> {
                AdmobUnifiedNativeAdView(context,adsInfoViewModel, model, info)
            }
            else -> {
                null
            }
        }
    }


    override fun loadShowAds(
        context: Context,
        adsModel: AdsModel,
        adsLoadShowHandler: IAdsLoadShowHandler,
        basicInfo: BasicAdsInfo
    ): IAd? {
        // On success the combined handler is told of the load and then reused as the show handler,
        // so the ad shows as soon as it loads; the error message of a failed load is not passed
        // on.
        return loadAds(context,adsModel, object :
            IAdsLoadHandler {
            override fun onLoadSuccess(model: AdsModel) {
                adsLoadShowHandler.onLoadSuccess(model)
                showAds(model,adsLoadShowHandler,basicInfo)
            }
            override fun onLoadFail(model: AdsModel, errorMsg: Any?) {
                adsLoadShowHandler.onLoadFail(model)
            }
            override fun onDismiss(model: AdsModel) {
                adsLoadShowHandler.onDismiss(model)
            }
            override fun onClick(model: AdsModel) {
                adsLoadShowHandler.onClick(model)
            }
        },basicInfo)
    }


}
