package com.lanvivan.ads.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.lanvivan.ads.R
import com.lanvivan.ads.event.AdsApiHelperEvent
import com.lanvivan.ads.event.AdsApiHelperEventType
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.CustomAdsInfo

/**
 * The own server's banner ad: its picture; a click opens its link and is posted as the ad's click.
 */
class AdsBannerView(context: Context) : FrameLayout(context) {

    private val image = ImageView(context)

    init {
        image.adjustViewBounds = true
        image.minimumHeight = (50 * resources.displayMetrics.density).toInt()
        image.setBackgroundResource(R.color.ads_banner_background)
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun bindAds(adsModel: AdsModel, customAdsInfo: CustomAdsInfo?) {
        Glide.with(context).load(customAdsInfo?.imageUrl).into(image)
        image.setOnClickListener {
            RxBus.getInstance().post(AdsApiHelperEvent(adsModel, AdsApiHelperEventType.AdsClick))
            val link = customAdsInfo?.linkUrl ?: return@setOnClickListener
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Exception) {
                Logger.e("AdsBannerView", "can't open $link", e)
            }
        }
    }
}
