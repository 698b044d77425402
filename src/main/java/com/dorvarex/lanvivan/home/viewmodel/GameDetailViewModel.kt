/*
 * Loads a game's assistant tools, detail, info, activity notices, sign-in status, share text and
 * banners through RxJava repositories. Each result is published to LiveData on the main thread. A
 * connectivity receiver is registered at construction. It reloads the tool list when the last list
 * came from assets, cache or an error. Every subscription goes into one CompositeDisposable, which
 * onCleared clears together with unregistering the receiver.
 */
package com.dorvarex.lanvivan.home.viewmodel

import android.app.Application
import android.app.NotificationManager
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.provider.Settings
import android.util.Log
import ads.impl.base.ActionDataRepository
import ads.impl.base.ActionUtils
import ads.impl.base.ActivityDataRepository
import base.GameAssistRepository
import base.GameDataRepository
import tv.athena.util.m
import com.dorvarex.lanvivan.appsflyer.AppsFlyerImpl
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.common.SingleLiveEvent
import com.dorvarex.lanvivan.home.repo.bean.ActivityNoticeBean
import com.dorvarex.lanvivan.home.repo.bean.GameAssistBean
import com.dorvarex.lanvivan.home.repo.bean.GameBannerBean
import com.dorvarex.lanvivan.home.repo.bean.GameDataUtil
import com.dorvarex.lanvivan.home.repo.bean.GameInfo
import com.dorvarex.lanvivan.utils.NetworkListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The separate context registers and unregisters the receiver, so it must stay valid until
 * onCleared runs.
 */
class GameDetailViewModel(val context: Context, application: Application) : AndroidViewModel(application) {

    // 数据来源
    companion object {
        private val TAG = GameDetailViewModel::class.java.simpleName
        /**
         * Failing list loads set dataFrom to DATA_FROM_ERROR. Otherwise dataFrom takes the
         * response message, which the network callback compares against these labels.
         */
        const val DATA_FROM_CACHE = "DATA_FROM_CACHE"
        const val DATA_FROM_ASSETS = "DATA_FROM_ASSETS"
        const val DATA_FROM_REMOTE = "DATA_FROM_REMOTE"
        const val DATA_FROM_ERROR = "DATA_FROM_ERROR"
        /**
         * Game id passed to every GameDataRepository call for detail, info and banners.
         */
        const val FREEFIRE_ID = "lanvivan_ff_v2"

        /**
         * Returns whether the app holds notification policy (Do Not Disturb) access. Below API 23
         * that permission does not exist, so it returns true.
         */
        fun checkNotificationPermission(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= 23) {
                return (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).isNotificationPolicyAccessGranted
            }
            return true
        }
    }

    /**
     * Called only from init. It registers networkListener for connectivity-change broadcasts and
     * installs both callbacks.
     */
    private fun registerNetWorkBroadcastReceiver() {
        context.registerReceiver(
            networkListener,
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )
        networkListener.setOnNetworkAvailable {
            Logger.info(TAG, "registerNetWorkBroadcastReceiver onNetworkAvailable ,dataFrom = ${dataFrom} ")
            // Reloads only when the current list came from assets, cache or an error. A
            // DATA_FROM_REMOTE list, or the empty dataFrom before any load finishes, is left
            // alone. For example, after a failed load dataFrom is DATA_FROM_ERROR, so regaining
            // network calls getGameAssists again.
            when (dataFrom) {
                DATA_FROM_ASSETS, DATA_FROM_ERROR, DATA_FROM_CACHE -> {
                    getGameAssists()
                }
            }
        }

        networkListener.setOnNetworkUnavailable {
            Logger.info(TAG, "registerNetWorkBroadcastReceiver onNetworkUnavailable ,dataFrom = ${dataFrom}")
        }
    }

    /**
     * Holds every subscription made here so onCleared can drop them together.
     */
    private val compositeDisposable = CompositeDisposable()
    // 游戏助手列表
    val gameAssists = MutableLiveData<ArrayList<GameAssistBean>>()
    // 游戏助手详情
    val gameDetail = MutableLiveData<GameAssistBean>()
    // 游戏信息
    val gameInfo = MutableLiveData<GameInfo>()
    // 数据加载
    val isLoadingData = SingleLiveEvent<Boolean>()
    // 活动公告
    val activityNotice = MutableLiveData<ActivityNoticeBean>()
    // 签到情况
    val signToday = MutableLiveData<Boolean>()
    //游戏轮播图
    val gameBanners = MutableLiveData<ArrayList<GameBannerBean>>()

    /**
     * Must be initialized before init calls registerNetWorkBroadcastReceiver. Kotlin runs property
     * initializers and init blocks in declaration order, so this declaration must stay above init.
     */
    private val networkListener = NetworkListener()

    /**
     * Message of the last list response, or DATA_FROM_ERROR. The network callback reads it.
     */
    private var dataFrom = ""
    private var bannerFrom = ""

    init {
        registerNetWorkBroadcastReceiver()
    }

    /**
     * 获取游戏列表
     */
    fun getGameAssists() {
        isLoadingData.value = true
        compositeDisposable.add(
            GameAssistRepository.loadGameAssists(2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.info(TAG, "getGameAssists data.message = ${it.message} ,data = $it")
                    isLoadingData.value = false
                    // Drops items this device cannot support. Kotlin's filter builds an ArrayList,
                    // so the ArrayList check below passes whenever data is non-null. Null data
                    // leaves gameAssists unchanged.
                    val data = it.data?.filter {
                        gameModeFilter(it) && highlightFilter(it)
                    }
                    data?.forEach {
                        // A saved checked state for game mode is replaced by the current
                        // permission result, so the item shows as on only while notification
                        // policy access is granted.
                        if (it.id == "tool_gamemode" && it.checked) {
                            it.checked = checkNotificationPermission(context)
                        }
                    }
                    if (data is ArrayList) {
                        gameAssists.value = data
                    }
                    // Recorded after publishing so the network callback can decide whether to
                    // refetch.
                    dataFrom = it.message
                }, {
                    isLoadingData.value = false
                    // Marks the list as failed so the next network-available broadcast retries it.
                    dataFrom = DATA_FROM_ERROR
                    Logger.e(TAG, " getGameAssists, error msg = ${Log.getStackTraceString(it)}")
                })
        )
    }

    /**
     * 活动公告内容
     */
    fun getActivityNotice() {
        compositeDisposable.add(
            ActivityDataRepository.getActivityNotice(context.packageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Null data is posted as is.
                    activityNotice.value = it.data
                }, {
                    Logger.e(TAG, " getActivityNotice, error msg = ${Log.getStackTraceString(it)}")
                })
        )
    }

    /**
     * 请求设置公告为已读
     */
    fun setActivityNoticeShow(id: String) {
        compositeDisposable.add(
            ActivityDataRepository.setActivityNoticeRead(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                }, {
                    Logger.e(TAG, " setActivityNoticeShow, error msg = ${Log.getStackTraceString(it)}")
                })
        )
    }

    /**
     * 获取游戏助手，来自缓存
     */
    fun getGameAssistsFromCacheOnly() {
        // Handles the result the same way as getGameAssists. Only the argument passed to
        // loadGameAssists differs.
        isLoadingData.value = true
        compositeDisposable.add(
            GameAssistRepository.loadGameAssists(4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.info(TAG, "getGameAssistsFromCacheOnly data.message = ${it.message} ,data = $it")
                    isLoadingData.value = false
                    val data = it.data?.filter {
                        gameModeFilter(it) && highlightFilter(it)
                    }
                    data?.forEach {
                        if (it.id == "tool_gamemode" && it.checked) {
                            it.checked = checkNotificationPermission(context)
                        }
                    }
                    if (data is ArrayList) {
                        gameAssists.value = data
                    }
                    dataFrom = it.message
                }, {
                    isLoadingData.value = false
                    dataFrom = DATA_FROM_ERROR
                    Logger.e(TAG, " getGameAssistsFromCacheOnly, error msg = ${Log.getStackTraceString(it)}")
                })
        )
    }


    /**
     * 获取游戏助手详情
     */
    fun getGameDetail(id: String) {
        compositeDisposable.add(
            GameDataRepository.getGameDetail(FREEFIRE_ID, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    gameDetail.value = it.data
                }, {
                    Logger.e(TAG, " getGameDetail, error msg = ${Log.getStackTraceString(it)}")
                })
        )
    }

    /**
     * 获取免费引爆的游戏信息
     */
    fun getGame() {
        compositeDisposable.add(
            GameDataRepository.getGameInfo(FREEFIRE_ID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    gameInfo.value = it.data
                }, {
                    Logger.e(TAG, " getGame, error msg = ${Log.getStackTraceString(it)}")
                })
        )
    }

    /**
     * 获取分享内容
     */
    fun getShareContent() {
        compositeDisposable.add(
            GameDataRepository.getShareContent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Stores the "ff_share" entry of the returned map under a shared key. If data
                    // is null, null is stored.
                    MultiProcessSharedPref.getInstance().putString("KEY_LANVIVAN_SHARE_CONTENT", it.data?.get("ff_share"))
                }, {
                    Logger.e(TAG, " getShareContent, error msg = ${Log.getStackTraceString(it)}")
                })
        )
    }

    /**
     * 本地保存选中的助手item
     */
    fun saveCheckedData(assist: GameAssistBean, checked: Boolean) {
        // Only switching an item on reports an analytics event, while the state is saved in both
        // cases.
        if (checked) {
            reportAppsFlyerEvent(assist.id)
        }
        GameAssistRepository.saveCheckedState(assist.id, checked)
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the registration in init. Clearing the disposables stops pending callbacks
        // from writing LiveData after the model is cleared.
        context.unregisterReceiver(networkListener)
        compositeDisposable.clear()
    }

    private fun reportAppsFlyerEvent(assistId: String) {
        // Only these three ids map to events, and any other id reports nothing.
        when (assistId) {
            "tool_airline" -> {
                AppsFlyerImpl.getInstance().reportAppsFlyerEvent(context, "air_line_feature_on_event")
            }

            "tool_moveassistant" -> {
                AppsFlyerImpl.getInstance().reportAppsFlyerEvent(context, "run_circle_feature_on_event")
            }

            "tool_mappro" -> {
                AppsFlyerImpl.getInstance().reportAppsFlyerEvent(context, "map_pro_feature_on_event")
            }
        }
    }

    /**
     * 过滤一些Item
     */
    private fun gameModeFilter(bean: GameAssistBean): Boolean {
        // Hides game mode below API 23, or when no activity handles the notification policy access
        // settings screen. Without that screen the user could not grant the access that
        // checkNotificationPermission tests.
        if (bean.id == "tool_gamemode" && (Build.VERSION.SDK_INT < 23 ||
                        Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).resolveActivity(
                            context.packageManager
                        ) == null)
        ) {
            return false
        }

        return true
    }

    private fun highlightFilter(bean: GameAssistBean): Boolean {
        // Hides the highlight recorder below API 21, and every other item passes.
        if (bean.id == "tool_highlightrecorder" && Build.VERSION.SDK_INT < 21) {
            return false
        }

        return true
    }

    /**
     * 签到情况
     */
    fun getSignSituation() {
        compositeDisposable.add(
            ActionDataRepository.getSignRecord(ActionUtils.getTimeZone())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // True only when todaySigned equals 1, and null data yields false. Errors are
                    // only logged, leaving signToday unchanged.
                    signToday.value = it.data?.todaySigned == 1
                }, {
                    Logger.log(TAG, "getSignSituation occurs exception : ${Log.getStackTraceString(it)}")
                })
        )
    }

    /**
     * 游戏轮播图
     */
    fun getGameBanners() {
        // Banners load only when m.a returns true for the application. Otherwise null is posted at
        // once.
        if (m.a(getApplication<Application>())) {
            compositeDisposable.add(
                GameDataRepository.getGameBanners(FREEFIRE_ID)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .map {
                        // Splits banners into two groups, keeping each group's order, then puts
                        // one group first: launch banners once the game has launched, introduce
                        // banners before. For example, [I1, L1, I2] gives [L1, I1, I2] after
                        // launch and [I1, I2, L1] before. Null data yields an empty list.
                        val introduceBanners = ArrayList<GameBannerBean>()
                        val launchBanners = ArrayList<GameBannerBean>()
                        it.data?.forEach {
                            if (GameDataUtil.isGameIntroduceBanners(it)) {
                                introduceBanners.add(it)
                            } else {
                                launchBanners.add(it)
                            }
                        }
                        if (GameDataUtil.isGameHasLaunched()) {
                            launchBanners.addAll(introduceBanners)
                            launchBanners
                        } else {
                            introduceBanners.addAll(launchBanners)
                            introduceBanners
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        gameBanners.value = it
                    }, {
                        // Errors post null, like the disabled branch, so observers must handle a
                        // null banner list.
                        gameBanners.value = null
                    })
            )
        } else {
            gameBanners.value = null
        }
    }

}
