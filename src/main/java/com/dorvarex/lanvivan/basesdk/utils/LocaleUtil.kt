/*
 * Applies a locale saved as Gson JSON under KEY_FD_FF_LOCALE in the default shared preferences to
 * a context's configuration. The work is split by API level. modifyLocale handles API 24 and above
 * by returning a new configuration context, which the caller must use in place of the original.
 * modifyLocaleBelow24 handles older versions by changing the given context's resources in place.
 * Each method does nothing outside its own range, so calling both is harmless. Both also leave
 * things unchanged when no locale is stored.
 */
package com.dorvarex.lanvivan.basesdk.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.preference.PreferenceManager
import com.google.gson.Gson
import java.util.Locale

object LocaleUtil {

    private const val TAG = "LocaleUtil"
    /**
     * Of these keys, this object reads only KEY_FD_FF_LOCALE, and its stored value must be a
     * Gson-serialized Locale.
     */
    const val KEY_FD_FF_LANGUAGE = "fd_ff_language"
    const val KEY_FD_FF_LANGUAGE_POSITION = "fd_ff_language_position"
    const val KEY_FD_FF_LOCALE = "fd_ff_locale"
    const val LOCALE_DEFAULT = "default"
    const val LOCALE_AR = "AR"
    const val LOCALE_ES = "ES"
    const val LOCALE_ID = "ID"
    const val LOCALE_IN = "IN"
    const val LOCALE_BR = "BR"
    const val LOCALE_TH = "TH"
    const val LOCALE_TR = "TR"
    const val LOCALE_VN = "VN"


    /**
     * 切换语言
     */
    @TargetApi(Build.VERSION_CODES.N)
    fun modifyLocale(context: Context): Context {
        // Older versions get the context back unchanged, so the locale takes effect there only
        // through modifyLocaleBelow24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return context
        }

        // A missing key gives the empty default, so an absent entry and an empty one both lead to
        // the early return.
        val strLocal = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_FD_FF_LOCALE, "")
        if (strLocal.isNullOrEmpty()) {
            Logger.d(TAG, "The locale is null")
            return context
        }

        Logger.d(TAG, "The locale is : $strLocal")

        val locale = Gson().fromJson(strLocal, Locale::class.java)
        val resources = context.resources
        val configuration: Configuration = resources.configuration
        // Copying the configuration leaves the original context's resources untouched, so the new
        // locale exists only in the returned context.
        val conf = Configuration(configuration)
        conf.setLocale(locale)

        // Replacing the locale list with a single entry makes the stored locale the only
        // preference instead of one among the system's list.
        conf.setLocales(LocaleList(locale))
        return context.createConfigurationContext(conf)
    }

    fun modifyLocaleBelow24(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return
        }
        val strLocal = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_FD_FF_LOCALE, "")
        if (strLocal.isNullOrEmpty()) {
            Logger.d(TAG, "The locale is null")
            return
        }
        Logger.d(TAG, "The locale is : $strLocal")

        val locale = Gson().fromJson(strLocal, Locale::class.java)
        val resources = context.resources
        val configuration: Configuration = resources.configuration
        val conf = Configuration(configuration)
        conf.setLocale(locale)
        // Changes the resources shared through this context in place, which is why this method
        // needs no return value.
        resources.updateConfiguration(conf, resources.displayMetrics)
    }
}
