/*
 * Loads and shows Facebook SDK ads for an AdsModel, picking the ad class from the model's show
 * type: interstitial, 50-high banner, 250-high rectangle, native or native banner. Each created ad
 * object is kept in a map keyed by the model, so repeat loads reuse it until onDestroy removes it,
 * and both banner sizes share one map. Loading, showing and cleanup are handed to FBAdsApiHelper
 * with the cached object, while this class wraps the caller's handlers. loadShowAds chains the two
 * steps by calling showAds from inside the load-success callback.
 */
package ads.impl.base

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeBannerAd
import com.lanvivan.ads.base.IAdsApi
import com.lanvivan.ads.base.IAdsLoadHandler
import com.lanvivan.ads.base.IAdsLoadShowHandler
import com.lanvivan.ads.base.IAdsShowHandler
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.impl.fb.FBAdsTransform
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.AdsType
import com.lanvivan.ads.model.BasicAdsInfo

class FBAdsApi(
    private val adsApiHelper: FBAdsApiHelper,
    adsInfoViewModel: AdsInfoViewModel
) : FBAdsTransform(adsInfoViewModel), IAdsApi<Ad> {
    companion object {
        /**
         * Prefixed straight onto failure messages, with no separator between it and the text.
         */
        private val TAG = FBAdsApi::class.java.simpleName
    }

    /**
     * Caches one created ad per model; an entry is removed only by onDestroy here, so after a
     * failed load the next loadAds reuses the same object.
     */
    private val mInterstitialAdMap = mutableMapOf<AdsModel, InterstitialAd>()   //插屏广告
    /**
     * Holds views for both Banner and Banner320_250, so getLoadedAds and onDestroy look here for
     * either type.
     */
    private val mBannerAdViewMap = mutableMapOf<AdsModel, AdView>() // 横幅广告
    private val mNativeAdMap = mutableMapOf<AdsModel, NativeAd>()  //原生广告
    private val mNativeBannerAdMap = mutableMapOf<AdsModel, NativeBannerAd>()

    /**
     * Destroys the cached ad before removing it, because removing it first would make getLoadedAds
     * return null and skip destroy. A model with an unknown show type removes nothing but still
     * reaches the helper.
     */
    override fun onDestroy(adsModel: AdsModel) {
        getLoadedAds(adsModel)?.destroy()
        if (adsModel.getShowType() == AdsType.InsertScreenAds.adsShowType) {
            mInterstitialAdMap.remove(adsModel)
        } else if (adsModel.getShowType() == AdsType.Banner.adsShowType) {
            mBannerAdViewMap.remove(adsModel)
        } else if (adsModel.getShowType() == AdsType.Banner320_250.adsShowType) {
            mBannerAdViewMap.remove(adsModel)
        } else if (adsModel.getShowType() == AdsType.Native.adsShowType) {
            mNativeAdMap.remove(adsModel)
        } else if (adsModel.getShowType() == AdsType.NativeBanner.adsShowType) {
            mNativeBannerAdMap.remove(adsModel)
        }
        // The helper is told last, after the object is gone from its map.
        adsApiHelper.onDestroy(adsModel)
    }

    /**
     * Returns the cached object for the model's type whether or not its load has finished. It
     * yields null for a model never passed to loadAds, for one already destroyed, or for one with
     * an unknown show type.
     */
    override fun getLoadedAds(adsModel: AdsModel): Ad? {
        return when {
            adsModel.getShowType() == AdsType.InsertScreenAds.adsShowType -> {
                mInterstitialAdMap[adsModel]
            }
            adsModel.getShowType() == AdsType.Banner.adsShowType -> {
                mBannerAdViewMap[adsModel]
            }
            adsModel.getShowType() == AdsType.Banner320_250.adsShowType -> {
                mBannerAdViewMap[adsModel]
            }
            adsModel.getShowType() == AdsType.Native.adsShowType -> {
                mNativeAdMap[adsModel]
            }
            adsModel.getShowType() == AdsType.NativeBanner.adsShowType -> {
                mNativeBannerAdMap[adsModel]
            }
            else -> {
                null
            }
        }
    }

    override fun loadAds(
        context: Context,
        adsModel: AdsModel,
        adsLoadHandler: IAdsLoadHandler,
        basicInfo: BasicAdsInfo
    ): Ad? {
        // Each branch reuses the cached object when present. Otherwise it builds one from the
        // model's placement id and stores it before the helper starts loading. The object is
        // returned as soon as the helper call returns.
        return when {
            adsModel.getShowType() == AdsType.InsertScreenAds.adsShowType -> {
                (mInterstitialAdMap[adsModel] ?: com.facebook.ads.InterstitialAd(
                    context,
                    adsModel.getPlacementId()
                ).apply {
                    mInterstitialAdMap[adsModel] = this
                }).also {
                    adsApiHelper.loadAds(adsModel, it, adsLoadHandler,basicInfo)
                }
            }
            adsModel.getShowType() == AdsType.Banner.adsShowType -> {
                (mBannerAdViewMap[adsModel] ?: AdView(
                    context,
                    adsModel.getPlacementId(),
                    AdSize.BANNER_HEIGHT_50
                ).apply {
                    mBannerAdViewMap[adsModel] = this
                }).also {
                    adsApiHelper.loadAds(adsModel, it, adsLoadHandler,basicInfo)
                }
            }
            // Same as Banner but with the 250-high rectangle size, and a view already cached for
            // this model is reused as it was built.
            adsModel.getShowType() == AdsType.Banner320_250.adsShowType -> {
                (mBannerAdViewMap[adsModel] ?: AdView(
                    context,
                    adsModel.getPlacementId(),
                    AdSize.RECTANGLE_HEIGHT_250
                ).apply {
                    mBannerAdViewMap[adsModel] = this
                }).also {
                    adsApiHelper.loadAds(adsModel, it, adsLoadHandler,basicInfo)
                }
            }
            adsModel.getShowType() == AdsType.Native.adsShowType -> {
                (mNativeAdMap[adsModel] ?: com.facebook.ads.NativeAd(
                    context,
                    adsModel.getPlacementId()
                ).apply {
                    mNativeAdMap[adsModel] = this
                }).also {
                    adsApiHelper.loadAds(adsModel, it, adsLoadHandler,basicInfo)
                }
            }

            adsModel.getShowType() == AdsType.NativeBanner.adsShowType -> {
                (mNativeBannerAdMap[adsModel] ?: com.facebook.ads.NativeBannerAd(
                    context,
                    adsModel.getPlacementId()
                ).apply {
                    mNativeBannerAdMap[adsModel] = this
                }).also {
                    adsApiHelper.loadAds(adsModel, it, adsLoadHandler,basicInfo)
                }
            }

            else -> {
                // For an unknown show type the handler gets the failure during this call and
                // nothing is cached.
                adsLoadHandler.onLoadFail(adsModel, TAG + "loadAds with inValidate AdsShowType")
                null
            }
        }
    }

    override fun showAds(adsModel: AdsModel, adsShowHandler: IAdsShowHandler, basicAdsInfo: BasicAdsInfo) {
        // Only an ad already in a map can be shown; with none, onShowFail fires with TAG plus a
        // fixed text.
        getLoadedAds(adsModel)?.let {
            adsApiHelper.showAds(
                adsModel,
                it,
                object : IAdsShowHandler {
                    override fun onClick(adsModel: AdsModel) {
                        adsShowHandler.onClick(adsModel)
                    }

                    override fun onDismiss(adsModel: AdsModel) {
                        adsShowHandler.onDismiss(adsModel)

                        // A dismissed Banner320_250 ad is destroyed and dropped from the cache, so
                        // the next loadAds builds a new AdView, while other types keep their
                        // cached object.
                        if (adsModel.getShowType() == AdsType.Banner320_250.adsShowType) {
                            onDestroy(adsModel)
                        }
                    }

                    override fun onShow(adsModel: AdsModel) {
                        adsShowHandler.onShow(adsModel)
                    }

                    override fun onShowFail(adsModel: AdsModel, msg: Any?) {
                        adsShowHandler.onShowFail(adsModel, msg)
                    }

                }, basicAdsInfo
            )
        } ?: adsShowHandler.onShowFail(adsModel, TAG + "showAds null == fbAd")
    }

    override fun loadShowAds(
        context: Context,
        adsModel: AdsModel,
        adsLoadShowHandler: IAdsLoadShowHandler, basicInfo: BasicAdsInfo
    ): Ad? {
        // On success, the wrapper reports onLoadSuccess and then calls showAds at once, passing
        // the same handler as the show handler.
        return loadAds(context, adsModel, object : IAdsLoadHandler {
            override fun onLoadSuccess(adsModel: AdsModel) {
                adsLoadShowHandler.onLoadSuccess(adsModel)
                showAds(adsModel, adsLoadShowHandler, basicInfo)
            }

            override fun onLoadFail(adsModel: AdsModel, msg: Any?) {
                // The failure message is not forwarded; only the model reaches the caller.
                adsLoadShowHandler.onLoadFail(adsModel)
            }

            override fun onDismiss(adsModel: AdsModel) {
                adsLoadShowHandler.onDismiss(adsModel)
            }

            override fun onClick(adsModel: AdsModel) {
                adsLoadShowHandler.onClick(adsModel)
            }
        }, basicInfo)
    }
}
