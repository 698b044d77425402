/*
 * Keeps one process-wide ScreenUtil built from the first Resources given to getOrCreateInstance.
 * It reads the display width and height from that Resources on first access and caches them.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.util

import android.content.res.Resources

class ScreenUtil private constructor(private val resources: Resources) {

    companion object {
        private const val MODEL_MIX_2 = "MIX 2"

        var instance: ScreenUtil? = null

        /**
         * Later calls return the existing instance and ignore their argument.
         */
        fun getOrCreateInstance(resource: Resources): ScreenUtil {
            if (instance == null) {
                synchronized(ScreenUtil::class.java) {
                    if (instance == null) {
                        instance = ScreenUtil(resource)
                    }
                }
            }
            return instance!!
        }
    }

    val widthPixels: Int by lazy(LazyThreadSafetyMode.PUBLICATION) { resources.displayMetrics.widthPixels }
    val heightPixels: Int by lazy(LazyThreadSafetyMode.PUBLICATION) { resources.displayMetrics.heightPixels }
}
