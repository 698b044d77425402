package com.dorvarex.lanvivan.basesdk.utils

import android.os.Build
import java.util.Locale

/** The device's locale and build facts sent with the app's requests and reports. */
object DeviceInfo {

    @JvmStatic
    fun getCountry(): String = Locale.getDefault().country

    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language

    @JvmStatic
    fun getModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun getBrand(): String = Build.BRAND ?: ""

    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""
}
