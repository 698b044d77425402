package com.dorvarex.lanvivan.basesdk

import ads.impl.base.BasicConfig
import android.content.pm.PackageManager

/**
 * The store channel the app was built for, from the manifest's "CHANNEL" meta-data (the official
 * channel when absent).
 */
object AppChannel {

    private const val OFFICIAL = "official"

    @JvmStatic
    fun getChannel(): String {
        val context = BasicConfig.getInstance().appContext ?: return OFFICIAL
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get("CHANNEL")?.toString() ?: OFFICIAL
        } catch (e: PackageManager.NameNotFoundException) {
            OFFICIAL
        }
    }

    /** The install store reported to AppsFlyer: the build's channel. */
    @JvmStatic
    fun getAfChannel(): String = getChannel()

    @JvmStatic
    fun getOfficial(): String = OFFICIAL

    @JvmStatic
    fun getXiaoMiInt(): String = "xiaomi_int"

    @JvmStatic
    fun getVivoInt(): String = "vivo_int"

    @JvmStatic
    fun getOppoInt(): String = "oppo_int"
}
