/*
 * Sets up AppsFlyer attribution and reports usage events through one shared instance. init stores
 * the install channel once in the appsflyer-data preferences and registers the conversion and
 * in-app purchase validation listeners. It then hands the Hiido device id and app version to
 * AppsFlyerLib and ends with a call that takes the Application. Install conversion data is
 * forwarded to HiidoSDK as JSON. reportStableUsingEvent reads and rewrites the last launch time in
 * the same preferences file. It sends stable_using_event on a first launch, or when a launch falls
 * on the calendar day after the previous one.
 */
package com.dorvarex.lanvivan.appsflyer

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import ads.impl.base.BasicConfig
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener
import com.appsflyer.AppsFlyerLib
import com.dorvarex.lanvivan.basesdk.AppChannel
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.yy.hiidostatis.api.HiidoSDK
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

class AppsFlyerImpl {
    companion object {
        const val SENSITIVITY_CLICK_EVENT : String = "sensitivity_click_event"
        const val RUN_CIRCLE_FEATURE_ON_EVENT : String = "run_circle_feature_on_event"
        const val MAP_PRO_FEATURE_ON_EVENT : String = "map_pro_feature_on_event"
        const val AIR_LINE_FEATURE_ON_EVENT : String = "air_line_feature_on_event"
        // 启动游戏事件上报命令
        const val LAUNCH_GAME_EVENT : String = "launch_game_event"

        private const val TAG = "AppsFlyerImpl"
        private const val APPS_FLYER_DATA = "appsflyer-data"
        private const val KEY_LAST_LAUNCH_TIME = "last_launch_time"
        private const val STABLE_USING_EVENT = "stable_using_event"
        /**
         * 24*60*60*1000 = 86,400,000 ms, which fits in an Int. isNextDay adds it to a Long
         * millisecond time.
         */
        private const val DAY_IN_MILLIS = (24 * 60 * 60 * 1000).toInt()

        /**
         * Created eagerly; getInstance returns this same object on every call.
         */
        private val instance = AppsFlyerImpl()

        fun getInstance() = instance

        /**
         * Reads the device id from HiidoSDK using the application context held by BasicConfig.
         */
        private fun getHdid(): String {
            return HiidoSDK.instance().getHdid(BasicConfig.getInstance().appContext)
        }
    }

    /**
     * The official channel is saved under INSTALL_STORE and any other channel under
     * preInstallName. Each key is written only when it is absent, so a later launch with a
     * different channel keeps the first stored value.
     */
    fun init(context: Context){
        val installStore = AppChannel.getAfChannel()
        if (installStore ==  AppChannel.getOfficial()) {
            if (!context.getSharedPreferences(APPS_FLYER_DATA, Context.MODE_PRIVATE).contains("INSTALL_STORE")) {
                context.getSharedPreferences(APPS_FLYER_DATA, Context.MODE_PRIVATE).edit()
                    .putString("INSTALL_STORE", installStore).apply()
            }
        } else {
            if(!context.getSharedPreferences(APPS_FLYER_DATA, Context.MODE_PRIVATE).contains("preInstallName")) {
                context.getSharedPreferences(APPS_FLYER_DATA, Context.MODE_PRIVATE).edit()
                    .putString("preInstallName", installStore).apply()
            }
        }


        //注册安装归因数据监听
        val conversionListener = object : AppsFlyerConversionListener {
            override fun onInstallConversionDataLoaded(conversionData: MutableMap<String, String>) {
                Logger.log(TAG, "onInstallConversionDataLoaded: $conversionData")
                reportAppsFlyer(conversionData)
            }

            override fun onInstallConversionFailure(errorMessage: String) {
                Logger.log(TAG, "onInstallConversionFailure: $errorMessage")
            }

            override fun onAppOpenAttribution(attributionData: MutableMap<String, String>) {
                Logger.log(TAG, "onAppOpenAttribution: $attributionData")
            }

            override fun onAttributionFailure(errorMessage: String) {
                Logger.log(TAG, "onAttributionFailure: $errorMessage")
            }
        }
        // Registers the conversion listener above, which is how conversion data reaches
        // reportAppsFlyer.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY",conversionListener,BasicConfig.getInstance().appContext)


        // These single-letter calls receive the Hiido device id, the app version and fixed flags,
        // after init and before the Application call at the end.
        AppsFlyerLib.getInstance().g(getHdid())
        AppsFlyerLib.getInstance().a(BasicConfig.getInstance().appVersion)
        AppsFlyerLib.getInstance().d(true)
        AppsFlyerLib.getInstance().f(true)
        AppsFlyerLib.getInstance().e(false)

        // 内购验证结果回调
        AppsFlyerLib.getInstance().registerValidatorListener(BasicConfig.getInstance().appContext,object :AppsFlyerInAppPurchaseValidatorListener {
            override fun onValidateInApp() {
                Logger.log(TAG, "onValidateInApp: ")
            }

            override fun onValidateInAppFailure(error: String) {
                Logger.log(TAG, "onValidateInAppFailure: $error")
            }
        })

        // Runs last, after the listeners and settings are in place. The cast requires the
        // application context to be an Application.
        AppsFlyerLib.getInstance().a(BasicConfig.getInstance().appContext.applicationContext as Application)


    }

    /**
     * A non-empty map is serialized with JSONObject, so {media_source=x} becomes
     * {"media_source":"x"}. An empty map leaves json at its initial value, and HiidoSDK.d is still
     * called.
     */
    private fun reportAppsFlyer(data: Map<String, String>) {
        var json = ""
        if (data.isNotEmpty()) {
            Logger.log(TAG, "conversionData is not empty!")
            val jsonObject = JSONObject(data)
            json = jsonObject.toString()
        }
        Logger.log(TAG, "data:$json")
        HiidoSDK.instance().d(json)
    }

    /**
     * 首次启动或隔天再次启动时上报稳定使用事件
     */
    fun reportStableUsingEvent(context: Context) {
        val prefs = context.getSharedPreferences(
                APPS_FLYER_DATA, Context.MODE_PRIVATE
        )
        // 0 is returned when nothing has been stored yet, which marks a first launch.
        val lastLaunchTime = prefs.getLong(KEY_LAST_LAUNCH_TIME, 0)
        val currentLaunchTime = System.currentTimeMillis()
        // A relaunch on the same day, or after a gap of two or more days, sends nothing. For
        // example, a last launch on day 100 sends on day 101 but not on day 103.
        if ((lastLaunchTime == 0L || isNextDay(lastLaunchTime,currentLaunchTime))) {
            AppsFlyerLib.getInstance().trackEvent(context, STABLE_USING_EVENT, null)
        }
        // Saved on every call, even when no event is sent. A same-day relaunch therefore moves the
        // reference time, and the next event needs a launch on the following day.
        prefs.edit().putLong(KEY_LAST_LAUNCH_TIME,currentLaunchTime).apply()
    }

    /**
     * Compares local calendar days, not 24-hour spans. For example, 23:50 on day 10 and 00:10 on
     * day 11 are only 20 minutes apart, but they count as the next day.
     */
    private fun isNextDay(lastLaunch: Long, currentLaunch: Long) : Boolean {
        val last2Time = Calendar.getInstance()
        last2Time.time = Date(lastLaunch)
        val lastYear = last2Time[Calendar.YEAR]
        val last2Day = last2Time[Calendar.DAY_OF_YEAR]

        Logger.log(TAG, "The last launch time : $last2Day")
        val currentCalendar = Calendar.getInstance()
        currentCalendar.time = Date(currentLaunch)
        val currentDay = currentCalendar[Calendar.DAY_OF_YEAR]
        // Within one year the day-of-year difference must be exactly 1, so 59 to 60 is true and 60
        // to 59 is false.
        if (currentCalendar[Calendar.YEAR] == lastYear) {
            return (currentDay - last2Day) == 1
        } else {
            // Day-of-year restarts at a year change (Dec 31 is day 365 or 366, Jan 1 is day 1). So
            // the check moves one day past the last launch and compares that day-of-year and year
            // with the current ones.
            last2Time[Calendar.HOUR] = 0
            last2Time[Calendar.MINUTE] = 0
            last2Time[Calendar.SECOND] = 0
            last2Time[Calendar.MILLISECOND] = 0
            // For example, a last launch on Dec 31 moves to Jan 1 of the next year, which is day
            // 1. A current launch on that Jan 1 matches, while Jan 2 gives day 2 and does not.
            val nextDayTime = DAY_IN_MILLIS + last2Time.timeInMillis
            last2Time.time = Date(nextDayTime)
            val nextDay = last2Time[Calendar.DAY_OF_YEAR]
            return nextDay == currentDay && last2Time[Calendar.YEAR] == currentCalendar[Calendar.YEAR]
        }
    }

    /**
     * 上报 AppsFlyer 事件
     */
    fun reportAppsFlyerEvent(context: Context, event: String) {
        // Sends the named event with no extra values. The companion constants, such as
        // LAUNCH_GAME_EVENT, are the event names this class declares.
        AppsFlyerLib.getInstance().trackEvent(context, event, null)
    }
}
