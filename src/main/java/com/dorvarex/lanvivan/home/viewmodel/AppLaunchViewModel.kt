/*
 * Starts a package inside the virtual container and reports a loading flag to the UI as a
 * GameNameContainer in LiveData. launchApp may set loading to true, then installs, optionally
 * kills, starts and hands startup arguments to the package on an io thread. Loading goes back to
 * false when the UI callback reports an open or a failure, when the created broadcast names the
 * loading package, when the launch errors, or when the 30-second timer fires. launchEngine waits
 * for the engine in the background, and launchAppMarketAction opens a store page with fallbacks.
 * The receiver is registered on construction, and onCleared unregisters it and disposes all
 * pending work.
 */
package com.dorvarex.lanvivan.home.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.dorvarex.lanvivan.basesdk.AppChannel
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean
import com.lody.virtual.client.core.VCore
import com.lody.virtual.client.env.e
import com.lody.virtual.helper.utils.q
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.android.schedulers.AndroidSchedulers
import ads.impl.base.AppStarter
import ads.impl.base.BasicConfig
import io.reactivex.functions.Consumer
import ads.impl.base.IAppController
import io.reactivex.schedulers.Schedulers
import ads.impl.base.SensitivityUtil
import java.util.concurrent.TimeUnit

class AppLaunchViewModel constructor(private val context: Context, private val appController: IAppController): ViewModel() {
    /**
     * Pending 30-second timeout of the latest launch; a new launch disposes the previous one
     * first.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Holds the launch and engine-wait subscriptions so onCleared can cancel them together.
     */
    private val compositeDisposable : CompositeDisposable = CompositeDisposable()
    private val loadingStatueLiveData : MutableLiveData<GameNameContainer> = MutableLiveData()

    companion object {
        private val TAG = AppLaunchViewModel::class.java.simpleName
        private val DEBUG: Boolean = BasicConfig.getInstance().isDebuggable()
    }

    /**
     * Observers get true while a launch is pending and false once any of the clearing paths runs.
     */
    fun getLoadingStatueLiveData():MutableLiveData<GameNameContainer>{
        return loadingStatueLiveData
    }

    fun launchApp(killAppBeforeStart: Boolean, packageName: String, gameName:String ,virtualOpen: Boolean) {
        // Stored so removeLoading, which only receives a package name from the callback, can
        // rebuild the container with the game name.
        this.gameName = gameName
        if (!virtualOpen) {
            Logger.info(TAG, " this app is opened outside our lulubox, packageName = $packageName")
            loadingStatueLiveData.value = GameNameContainer(true,gameName,packageName)
        }

        // Loading is shown unless the app is installed, running, not to be killed and opened
        // virtually; e.g. installed + running + killAppBeforeStart=false + virtualOpen=true leaves
        // the value untouched.
        if (!appController.isAppInstalled(context, packageName)) {
            loadingStatueLiveData.value = GameNameContainer(true,gameName,packageName)
        } else if (killAppBeforeStart || !appController.isAppRunning(packageName, 0)){
            loadingStatueLiveData.value = GameNameContainer(true,gameName,packageName)
        }

        // Captured on the caller's thread before the background work reads it.
        val sensitivityBean: SensitivityBean? = SensitivityViewModel.sSelectedSensitivity
        val disposable = Completable.create(object : CompletableOnSubscribe {
            override fun subscribe(emitter: CompletableEmitter) {
                val startTime = System.currentTimeMillis()
                // When e.d() is true, VCore.b().z() is called before installing.
                if (e.d()) {
                    VCore.b().z()
                }
                appController.installApp(context, packageName)
                Logger.debug(TAG, " launchApp, the install time is ${(System.currentTimeMillis() - startTime)}")

                val startTime2 = System.currentTimeMillis()
                // The 300 ms pause after killing puts a delay between the kill and the start
                // below.
                if (killAppBeforeStart && appController.isAppRunning(packageName, 0)) {
                    appController.killApp(packageName, 0)
                    try {
                        Thread.sleep(300)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                }
                val intent = VCore.b().a(packageName, 0)
                // Registers mUiCallback for this intent, so onAppOpened or onOpenFailed later
                // clears loading.
                VCore.b().setUiCallback(intent, mUiCallback)
                AppStarter.getInstance().startActivity(intent, 0)
                // Settings are read at launch time, so the started package receives the current
                // values; the record option defaults to 1.
                val assistCheckIds = MultiProcessSharedPref.getInstance().getString("GAME_ASSIST_CHECKED_ID_KEY", "")
                val fsdata = SensitivityUtil.getSensitivityByteArray(sensitivityBean)
                AppStarter.getInstance().sendArguments(packageName, 0, Bundle().apply {
                    putString("method", "initParam")
                    putString("assistCheckIds", assistCheckIds)
                    putInt("GAME_RECORD_OPTION_KEY", MultiProcessSharedPref.getInstance().getInt("GAME_RECORD_OPTION_KEY", 1))
                    // A failure writing the sensitivity bytes is only logged, and the bundle is
                    // still sent with the other entries.
                    try {
                        putByteArray("FF_SENSITIVITY_DATA", fsdata)
                    } catch (t: Throwable) {
                        Logger.error(TAG, "Write sensitivity occurs error: " + Log.getStackTraceString(t))
                    }
                })
                Logger.debug(TAG, " launchApp,  launch time is ${(System.currentTimeMillis() - startTime2)}")

                // Completion needs no handler (NoOpAction), because success is reported through
                // the UI callback or broadcast instead.
                emitter.onComplete()
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoOpAction.instance, Consumer<Throwable> {
                    q.d(TAG, "", it)
                    // Any exception thrown in the body ends loading for this package on the main
                    // thread.
                    loadingStatueLiveData.value = GameNameContainer(false,gameName,packageName)
                })
        compositeDisposable.add(disposable)
        timerDisposable?.dispose()
        // Fallback so the loading state cannot stay true forever if neither callback nor broadcast
        // arrives.
        timerDisposable = AndroidSchedulers.mainThread().scheduleDirect({
            loadingStatueLiveData.value = GameNameContainer(false,gameName,packageName)
        }, 30L, TimeUnit.SECONDS)
    }

    private fun removeLoading(packageName: String?) {
        // Posted to the main thread because LiveData.setValue must be called there, while the UI
        // callback may arrive on another thread.
        AndroidSchedulers.mainThread().scheduleDirect({
            loadingStatueLiveData.value = GameNameContainer(false,gameName.orEmpty(),packageName.orEmpty())
        })
    }

    fun isBufferTimerSupported(): Boolean {
        // Reports no support unconditionally.
        return false
    }

    fun isAppRunning(packageName: String): Boolean {
        return appController.isAppRunning(packageName, 0)
    }


    fun launchEngine() {
        if (!appController.isEngineReady()) {
            // waitForEngine blocks, so it runs on an io thread; the plugin step runs only after
            // the wait returns.
            val disposable = Completable.create { emitter ->
                val startTime = System.currentTimeMillis()
                appController.waitForEngine()
                Logger.info(TAG, " waitForEngine time = " + (System.currentTimeMillis() - startTime))
                installXposedPuginIfNeeded()
                emitter.onComplete()
            }
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Last launched game name; starts as "" and is read by removeLoading.
     */
    private var gameName: String? = ""

    fun launchAppMarketAction(packageName: String, marketPkg: String?, searchGameName: String = "") {
        // An empty package name returns at once, even when a search term is given.
        if (packageName.isEmpty()) {
            return
        }
        val uri : Uri = if (searchGameName.isEmpty()){
            Uri.parse("market://details?id=$packageName")
        } else {
            Uri.parse("market://search?q=$searchGameName")
        }
        val intent = Intent("android.intent.action.VIEW", uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // The default store package is set first and then replaced by a channel-specific store
            // when the channel matches.
            intent.`package` = "com.android.vending"
            if (AppChannel.getXiaoMiInt() == AppChannel.getAfChannel()) {
                intent.`package` = "com.xiaomi.market"
            } else if (AppChannel.getVivoInt() == AppChannel.getAfChannel()) {
                intent.`package` = "com.vivo.appstore"
            } else if (AppChannel.getOppoInt() == AppChannel.getAfChannel()) {
                intent.`package` = "com.oppo.market"
            }
            context.startActivity(intent)

        } catch (e : Exception){
            val uri: Uri
            try {
                // Second try with the caller's store package; a null marketPkg leaves the intent
                // without a package restriction.
                intent.`package` = marketPkg
                context.startActivity(intent)
            } catch (e : Exception) {
                if (searchGameName.isEmpty()){
                    // Last resort is the web store page, opened as a plain VIEW intent; a failure
                    // here is only logged.
                    uri =  Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                } else {
                    uri =  Uri.parse("https://play.google.com/store/search?q=$searchGameName&c=apps")
                }
                val webIntent = Intent(Intent.ACTION_VIEW, uri)
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    context.startActivity(webIntent)
                } catch (e : Exception){
                    Logger.error(TAG, "Failed to launch app market!")
                }
            }
        }
    }

    fun isOutsideInstalled(packageName: String): Boolean {
        return appController.isOutsideInstalled(packageName)
    }

    fun installXposedPuginIfNeeded() {
    }

    fun registAppCreatedBroadcastReceiver() {

        val filter = IntentFilter()
        // Both actions are listened for, but only the created action changes state.
        filter.addAction("_VA_protected_com.dorvarex.mosfun.application_created.RECEIVE")
        filter.addAction("_VA_protected_com.dorvarex.mosfun.application_destroyed.RECEIVE")

        context.registerReceiver(receiver, filter)
    }

    private val receiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Logger.info(TAG, " onReceive action = ${intent?.action}")
            when (intent.action) {
                "_VA_protected_com.dorvarex.mosfun.application_created.RECEIVE" -> {
                    try {
                        // The real intent is wrapped in an extra; a missing extra or package name
                        // throws into the catch below and is just logged.
                        val realIntent = intent.getParcelableExtra<Intent>("_VA_|_intent_")
                        val appPackageName = realIntent.getStringExtra("package_name")
                        // Clears only a pending load of the same package, so a broadcast from
                        // another app does not end the spinner.
                        if (loadingStatueLiveData.value?.isLoading==true && appPackageName == loadingStatueLiveData.value?.packageName){
                            // The game name is blanked here, unlike the other clearing paths.
                            loadingStatueLiveData.value = GameNameContainer(false,"",appPackageName)
                        }
                    } catch (e: Exception) {
                        Logger.info(TAG, " onReceive $e")
                    }

                }
                "_VA_protected_com.dorvarex.mosfun.application_destroyed.RECEIVE" -> {

                }
            }
        }
    }

    // Registered only after the receiver above has been created
    init {
        registAppCreatedBroadcastReceiver()
    }

    override fun onCleared() {
        // Unregisters the receiver registered in init and cancels both the background work and the
        // pending timeout.
        context.unregisterReceiver(receiver)
        compositeDisposable.dispose()
        timerDisposable?.dispose()
        super.onCleared()
    }

    /**
     * Declared after init but first read in launchApp, which runs after construction, so it is set
     * by then.
     */
    private val mUiCallback = object : VCore.e {

        // Open success and failure are treated the same: both just end the loading state.
        override fun onAppOpened(pkgName: String?, userId: Int) {
            removeLoading(pkgName)
        }

        override fun onOpenFailed(pkgName: String?, userId: Int) {
            removeLoading(pkgName)
        }
    }

    /**
     * Stateless completion handler, shared as a single instance.
     */
    private class NoOpAction : Action {

        override fun run() {
            // left empty
        }

        companion object {

            val instance : Action = NoOpAction()
        }
    }

}
