/*
 * Makes a ViewPager easier to fling by using reflection to write density-scaled values into its
 * private mMinimumVelocity and mFlingDistance fields; reflection failures reach the caller.
 */
package com.dorvarex.lanvivan.basesdk.utils

import android.content.Context
import android.support.v4.view.ViewPager

object ViewPageSensitivityUtil {


    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun updateSensitivity(context: Context, vp: ViewPager) {
        val dm2 = context.resources.displayMetrics
        val density = dm2.density

        var field = ViewPager::class.java.getDeclaredField("mMinimumVelocity")
        field.isAccessible = true
        // At density 2.0 the velocity threshold becomes 80 pixels, and below the fling distance
        // becomes 20.
        field.set(vp, (40 * density).toInt())


        field = ViewPager::class.java.getDeclaredField("mFlingDistance")

        field!!.isAccessible = true
        field.set(vp, (10 * density).toInt())

    }
}
