/*
 * Base for native ad classes: it passes its constructor arguments straight to BaseAd and adds a
 * helper that loads an image from a URL into an ImageView through Glide, scoped to the given
 * context.
 */
package ads.impl.base

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lanvivan.ads.http.AdsInfoViewModel
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.BasicAdsInfo

abstract class NativeAdBase(context: Context, adsInfoViewModel: AdsInfoViewModel, adsModel: AdsModel, basicInfo: BasicAdsInfo) : BaseAd(context, adsInfoViewModel, adsModel, basicInfo) {

    fun loadImageFromUrl(context: Context, url: String?, target: ImageView) {
        Glide.with(context)
                .load(url)
                .into(target)
    }

}
