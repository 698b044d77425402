/*
 * Provides a process-wide singleton that reads display measurements from the application context
 * and caches them. The cached values are metrics sizes, density, status and navigation bar
 * heights, and the physical screen size. Each property is computed on its first read and never
 * refreshed, so a rotation or configuration change after that first read is not reflected.
 * screenWidth and screenHeight are derived from point. They therefore depend on its measurement
 * and on any model-specific override applied there.
 */
package com.dorvarex.lanvivan.basesdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.view.Display
import android.view.WindowManager
import java.lang.reflect.Field
import kotlin.LazyThreadSafetyMode
import kotlin.text.equals

/**
 * Description : Screen Utils
 */
@SuppressLint("PrivateApi")
class ScreenUtil private constructor(private val context: Context) {
    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: ScreenUtil? = null

        /**
         * Uses double-checked locking on the volatile INSTANCE. Only the first caller's
         * application context is stored, and the contexts passed in later calls are ignored.
         */
        fun getInstance(context: Context): ScreenUtil {
            return INSTANCE ?: synchronized(ScreenUtil::class.java) {
                INSTANCE ?: ScreenUtil(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    private val MODEL_MIX_2 = "MIX 2"

    /**
     * dm.widthPixels
     */
    val widthPixels by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // PUBLICATION mode lets concurrent first reads each compute a value, but only the first
        // result is kept. Because the value is captured once, it keeps the orientation in effect
        // at that first read.
        context.resources.displayMetrics.widthPixels
    }

    /**
     * dm.heightPixels
     */
    val heightPixels by lazy(LazyThreadSafetyMode.PUBLICATION) {
        context.resources.displayMetrics.heightPixels
    }

    val density by lazy(LazyThreadSafetyMode.PUBLICATION) {
        context.resources.displayMetrics.density
    }

    val densityDpi by lazy(LazyThreadSafetyMode.PUBLICATION) {
        context.resources.displayMetrics.densityDpi
    }

    /**
     * Tries the public identifier lookup first, then reflection on the internal dimen class. The
     * height is 0 if both attempts fail.
     */
    val statusBarHeight by lazy(LazyThreadSafetyMode.PUBLICATION) {
        val resources: Resources = context.resources
        var statusBarHeight = 0
        var resourcesId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourcesId > 0) {
            try {
                statusBarHeight = resources.getDimensionPixelSize(resourcesId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A zero here means the lookup failed or the dimension itself was zero, and either case
        // moves on to the reflective fallback.
        if (statusBarHeight > 0) {
            return@lazy statusBarHeight
        }
        resourcesId = 0
        try {
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val obj = clazz.newInstance()
            val temp: Field = clazz.getField("status_bar_height")
            // The static field holds the resource id, read here through its string form.
            resourcesId = temp.get(obj).toString().toInt()
            statusBarHeight = resources.getDimensionPixelSize(resourcesId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return@lazy statusBarHeight
    }

    val navigationBarHeight by lazy(LazyThreadSafetyMode.PUBLICATION) {
        val resources: Resources = context.resources
        var navigationBarHeight = 0
        val resourcesId: Int = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourcesId > 0) {
            // There is no fallback for this one, so the height stays 0 when the identifier is not
            // found.
            navigationBarHeight = resources.getDimensionPixelSize(resourcesId)
        }
        return@lazy navigationBarHeight
    }

    val point by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // Measures the full display size including system bars. It uses getRealSize on API 17 and
        // above, and the hidden raw-size getters on older versions.
        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = wm.defaultDisplay
        val point = Point()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point)
            // The model match ignores case, and for that model fixed values replace the measured
            // size.
            if (MODEL_MIX_2.equals(Build.MODEL, true)) {
                point.x = 2160
                point.y = 1080
            }
        } else {
            try {
                point.x = Display::class.java.getMethod("getRawWidth").invoke(display) as Int
                point.y = Display::class.java.getMethod("getRawHeight").invoke(display) as Int
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return@lazy point
    }

    /**
     * 竖屏下就是屏幕的宽，横屏下就是屏幕的高
     */
    val screenWidth by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // Taking the smaller side makes the result independent of orientation. For example,
        // 1080x2160 and 2160x1080 both give 1080.
        point.x.coerceAtMost(point.y)
    }

    /**
     * 竖屏下就是屏幕的高，横屏下就是屏幕的宽
     */
    val screenHeight by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // For the same examples, the larger side gives 2160 in either orientation.
        point.x.coerceAtLeast(point.y)
    }
}
