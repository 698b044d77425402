package com.dorvarex.lanvivan.basesdk.utils

import android.content.Context
import android.content.res.Resources

/** dp to pixel conversion with the screen's density, and the navigation bar's height. */
object DpUtils {

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Float): Int = dp2px(dp)

    /** The height of the system navigation bar in pixels, 0 when the system declares none. */
    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        val res = context.resources
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
