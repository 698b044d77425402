package com.dorvarex.lanvivan.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.dorvarex.lanvivan.home.repo.bean.GameBannerBean
import com.dorvarex.lanvivan.utils.loadImageFromUrl

/** The assist list's banner strip: one picture per banner, in the order given. */
class HomeGameBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun setData(list: List<GameBannerBean>) {
        removeAllViews()
        list.forEach { banner ->
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            addView(image, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            loadImageFromUrl(context, banner.picUrl, image)
        }
    }
}
