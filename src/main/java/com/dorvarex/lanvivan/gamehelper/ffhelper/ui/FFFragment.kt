package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.GamingEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MinMapOpenEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.record.ScreenRecordService
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.FFDataTask
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.FFSensitivityListener as FFSensitivityManager
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.MapImageLoader
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.HiidoUtil
import com.dorvarex.lanvivan.gamehelper.ffhelper.widget.IFloatingWindow
import ads.impl.base.BaseVirtualFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ads.impl.base.FF_URL_MAP_IMAGE_RES1
import ads.impl.base.FF_URL_MAP_IMAGE_RES2
import ads.impl.base.FF_URL_MAP_IMAGE_LANDING1
import ads.impl.base.FF_URL_MAP_IMAGE_LANDING2
import ads.impl.base.FF_URL_MAP_IMAGE_WAR1
import ads.impl.base.FF_URL_MAP_IMAGE_WAR2
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class FFFragment : BaseVirtualFragment() {

    companion object {
        const val TAG = "FFFragment"
        private const val REQUEST_SCREEN_RECORDING_CODE = 1001
    }

    private var gameModeOpen = false

    private var isGaming = false
    private var isRecord = false // 录屏开关
    private var hasReport = false
    private var mScreenRecordResultCode = 0
    private var mScreenRecordIntent: Intent? = null

    // 全局悬浮窗代理类
    private val mFloatingWindow: IFloatingWindow by lazy { FloatingWindowInitializer() }

    // 功能开关，默认开启
    private var moveAssistantFeatureOpen = true // 灵敏度与转圈
    private var airLineFeatureOpen = true // 航线
    private var crosshairFeatureOpen = true // 全屏倍镜
    private var screenRecordFeatureOpen = true // 录屏

    /**
     * This fragment has no view of its own. It only manages sibling fragments and the floating
     * window.
     */
    override fun onCreateView2(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    /**
     * The map images are loaded here, before any map fragment can be shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d(TAG, "onCreate")
        MapImageLoader.loadResMapImage(FF_URL_MAP_IMAGE_RES1)
        MapImageLoader.loadResMapImage(FF_URL_MAP_IMAGE_RES2)
        MapImageLoader.loadResMapImage(FF_URL_MAP_IMAGE_LANDING1)
        MapImageLoader.loadResMapImage(FF_URL_MAP_IMAGE_LANDING2)
        MapImageLoader.loadResMapImage(FF_URL_MAP_IMAGE_WAR1)
        MapImageLoader.loadResMapImage(FF_URL_MAP_IMAGE_WAR2)
        FFSensitivityManager.getLastMd5()
        initFeatureState()
        if (gameModeOpen) {
            GameModeTipFragment.showGameMode(fragmentManager)
        }
        // Screen capture through MediaProjection needs API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && screenRecordFeatureOpen) {
            screenRecordPrepare()
        }
        stopLaunchAnimation()
    }

    /**
     * Bus events start arriving only after this point, once the host activity exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        registerObserver()
    }

    /**
     * The floating window lives outside this fragment's view tree, so it must be removed
     * explicitly.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "onDestroy")
        mFloatingWindow.destroy()
        GameModeTipFragment.destroy(context)

    }

    /**
     * Recording stops when the screen is no longer visible and restarts in onResume, but only
     * during a gaming session.
     */
    override fun onStop() {
        super.onStop()
        if (isRecord) {
            val bundle = Bundle()
            bundle.putString("method", "SCREEN_RECORD_CMD")
            bundle.putString("CMD", "CMD_STOP")
            ScreenRecordService.instance.doAction(bundle)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isRecord) {
            val bundle = Bundle()
            bundle.putString("method", "SCREEN_RECORD_CMD")
            bundle.putString("CMD", "CMD_START")
            ScreenRecordService.instance.doAction(bundle)
        }
    }

    private fun registerObserver() {
        registerRxEvent(RxBus.getDefault(), GamingEvent::class.java, { gamingEvent ->
            this.isGaming = gamingEvent.isGaming
            // isRecord marks a gaming session in which recording was started and is set only after
            // the version and feature checks pass, so onResume and onStop send start and stop
            // commands only while it stays true. It only falls back to false when a GamingEvent
            // reports not gaming.
            if (this.isGaming && !this.isRecord) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && screenRecordFeatureOpen) {
                    this.isRecord = true
                    val bundle = Bundle()
                    bundle.putString("method", "SCREEN_RECORD_CMD")
                    bundle.putString("CMD", "CMD_START")
                    ScreenRecordService.instance.doAction(bundle)
                }
            } else if (!this.isGaming) {
                this.isRecord = false
            }

            Logger.d(TAG, "isGame : " + isGaming)

            if (this.isGaming) {
                if (moveAssistantFeatureOpen) {
                    showRunCircleFragment()
                }

                if (airLineFeatureOpen) {
                    showAirLineFragment()
                }
                showGuideFragment()
                showGameSettingFragment()
                if (activity != null && crosshairFeatureOpen) mFloatingWindow.createAndShow(activity, hostResources)
            } else {
                // 非游戏模式下不显示任何内容
                removeRunCircleFragment()
                removeResMapFragment()
                removeAirLineFragment()
                removeGameSettingFragment()
                mFloatingWindow.destroy()
            }
        })

        registerRxEvent(RxBus.getDefault(), MinMapOpenEvent::class.java, { evt ->
            Logger.d(TAG, "minMapOpenState : " + evt.minMapOpenState)

            var mapType = FFDataTask.getInstance(context).mapType
            // The resource map replaces the run-circle view only when all three hold: the map type
            // is 1001 or 3001, the minimap state means open and a game is running. Any other event
            // hides the map and, during a game, brings the enabled run-circle view and crosshair
            // window back.
            if ((mapType == 1001 || mapType == 3001) && isMapOpen(evt.minMapOpenState) && isGaming) {
                hideRunCircleFragment()
                showResMapFragment()
                // 不需要悬浮窗
                mFloatingWindow.destroy()

            } else {
                if (isGaming && moveAssistantFeatureOpen) showRunCircleFragment()
                hideResMapFragment()
                if (activity != null && isGaming && crosshairFeatureOpen) mFloatingWindow.createAndShow(activity, hostResources)
            }
        })
    }

    private fun showRunCircleFragment() {
        // Nothing is shown while a fragment tagged "SensitivityTipFragment" is added, so the
        // run-circle view and the crosshair window wait until that tip is gone.
        val tipFragment = fragmentManager.findFragmentByTag("SensitivityTipFragment")
        if (tipFragment != null && tipFragment.isAdded) {
            return
        }
        var runCircleFragmentObj: Fragment? = fragmentManager.findFragmentByTag("RunCircleFragment")
        if (runCircleFragmentObj == null) {
            runCircleFragmentObj = RunCircleFragment.newInstance()
            // The tag is what later show, hide and remove calls look up, so it must match them
            // exactly. The id passed is this fragment's own id, so the child views go into the
            // container this fragment sits in.
            fragmentManager.beginTransaction().add(id, runCircleFragmentObj, "RunCircleFragment").commitAllowingStateLoss()
        } else {
            showFragment(runCircleFragmentObj)
        }
        if (activity != null && crosshairFeatureOpen) mFloatingWindow.createAndShow(activity, hostResources)
    }

    private fun showGameSettingFragment() {
        var gameSettingFragment = fragmentManager.findFragmentByTag("GameSettingFragment")
        if (gameSettingFragment == null) {
            gameSettingFragment = GameSettingFragment.newInstance()
            fragmentManager.beginTransaction().add(id, gameSettingFragment, "GameSettingFragment").commitAllowingStateLoss()
        } else {
            showFragment(gameSettingFragment)
        }
    }

    private fun hideRunCircleFragment() {
        val runCircleFragmentObj = fragmentManager.findFragmentByTag("RunCircleFragment")
        if (runCircleFragmentObj != null) {
            hideFragment(runCircleFragmentObj)
        }
        mFloatingWindow.destroy()
    }

    private fun removeRunCircleFragment() {
        val runCircleFragmentObj = fragmentManager.findFragmentByTag("RunCircleFragment")
        if (runCircleFragmentObj != null) {
            removeFragment(runCircleFragmentObj)
        }
        mFloatingWindow.destroy()
    }

    private fun showResMapFragment() {
        var resMapFragmentObj = fragmentManager.findFragmentByTag("ResMapFragment")
        if (resMapFragmentObj == null) {
            resMapFragmentObj = ResMapFragment.newInstance()
            fragmentManager.beginTransaction().add(id, resMapFragmentObj, "ResMapFragment").commitAllowingStateLoss()
        } else {
            showFragment(resMapFragmentObj)
        }
    }

    private fun hideResMapFragment() {
        val resMapFragmentObj = fragmentManager.findFragmentByTag("ResMapFragment")
        if (resMapFragmentObj != null) {
            hideFragment(resMapFragmentObj)
        }
    }

    private fun removeResMapFragment() {
        val resMapFragmentObj = fragmentManager.findFragmentByTag("ResMapFragment")
        if (resMapFragmentObj != null) {
            removeFragment(resMapFragmentObj)
        }
    }

    private fun showAirLineFragment() {
        var airLineFragment = fragmentManager.findFragmentByTag("AirLineFragment")
        if (airLineFragment == null) {
            airLineFragment = AirLineFragment.newInstance()
            fragmentManager.beginTransaction().add(id, airLineFragment, "AirLineFragment").commitAllowingStateLoss()
        } else {
            showFragment(airLineFragment)
        }
    }

    private fun removeAirLineFragment() {
        val airLineFragment = fragmentManager.findFragmentByTag("AirLineFragment")
        if (airLineFragment != null) {
            removeFragment(airLineFragment)
        }
    }

    private fun removeGameSettingFragment() {
        val gameSettingFragment = fragmentManager.findFragmentByTag("GameSettingFragment")
        if (gameSettingFragment != null) {
            removeFragment(gameSettingFragment)
        }
    }


    /**
     * 10秒后添加提示页
     */
    private fun showGuideFragment() {
        // Every GamingEvent that reports gaming schedules another tip. Each one is added without a
        // tag, ten seconds later, into the same container, unless this fragment is no longer added.
        AndroidSchedulers.mainThread().scheduleDirect(Runnable {
            if (!isAdded) return@Runnable
            val tip = SensitivityTipFragment()
            fragmentManager.beginTransaction().add(id, tip).commitAllowingStateLoss()
        }, 10L, TimeUnit.SECONDS)
    }

    /**
     * fm show fragment
     */
    private fun showFragment(fragment: Fragment) {
        if (fragment.isAdded && fragment.isHidden) {
            // Only a hidden, added fragment is shown, so repeated calls commit nothing extra.
            // Commits allow state loss because bus events can arrive after the state has been
            // saved.
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss()
        }
    }

    /**
     * fm hide fragment
     */
    private fun hideFragment(fragment: Fragment?) {
        // Only a visible, added fragment is hidden. A fragment that is not added or is already
        // hidden is left alone.
        if (fragment != null && fragment!!.isAdded && fragment!!.isVisible) {
            fragmentManager.beginTransaction().hide(fragment!!).commitAllowingStateLoss()
        }
    }

    /**
     * fm remove fragment
     */
    private fun removeFragment(fragment: Fragment?) {
        // A fragment that is not added is skipped instead of being removed twice.
        if (fragment != null && fragment!!.isAdded) {
            fragmentManager.beginTransaction().remove(fragment!!).commitAllowingStateLoss()
        }
    }

    private fun initFeatureState() {
        var cacheStr = MultiProcessSharedPref.getInstance().getString("GAME_ASSIST_CHECKED_ID_KEY", "")
        Logger.d(TAG, "initFeatureState cacheStr = " + cacheStr)
        // With no cached selection, every feature keeps its default: all on except game mode. Once
        // a selection is stored, a feature is on only if its key is in the set.
        if (!TextUtils.isEmpty(cacheStr)) {
            val setType = object : TypeToken<HashSet<String>>() {

            }.type
            try {
                val functionSet = Gson().fromJson<HashSet<String>>(cacheStr, setType)
                moveAssistantFeatureOpen = functionSet.contains("tool_moveassistant")
                airLineFeatureOpen = functionSet.contains("tool_airline")
                gameModeOpen = functionSet.contains("tool_gamemode")
                screenRecordFeatureOpen = functionSet.contains("tool_highlightrecorder")
                crosshairFeatureOpen = functionSet.contains("tool_crosshairff")
            } catch (e: Exception) {
                Logger.e(TAG, "initFeatureState resultJson to gson error, cacheStr = " + cacheStr)
                e.printStackTrace()
            }

        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private fun screenRecordPrepare() {
        // Once consent has been granted, the cached result is reused, so preparing again needs no
        // new prompt. Without it, the system consent screen is shown and onActivityResult calls
        // back here with the stored result.
        if (mScreenRecordResultCode == Activity.RESULT_OK && mScreenRecordIntent != null) {
            val bundle = Bundle()
            bundle.putString("method", "SCREEN_RECORD_CMD")
            bundle.putString("CMD", "CMD_PREPARE")
            bundle.putInt("KEY_RESULT_CODE", mScreenRecordResultCode)
            bundle.putParcelable("KEY_RESULT_INTENT", mScreenRecordIntent)

            ScreenRecordService.instance.doAction(bundle)
        } else {
            val mMediaProjectionManager = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            try {
                val permissionIntent = mMediaProjectionManager.createScreenCaptureIntent()
                startActivityForResult(permissionIntent, REQUEST_SCREEN_RECORDING_CODE)
            } catch (e: Exception) {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SCREEN_RECORDING_CODE) {
            // A denial or missing data caches nothing, so the next onCreate asks for consent
            // again.
            if (resultCode != Activity.RESULT_OK || data == null) {
                return
            }
            //权限申请成功的情况下
            HiidoUtil.invokeReportMethod("permissionGrant", arrayListOf("screen_recording"))
            mScreenRecordResultCode = resultCode
            mScreenRecordIntent = data
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                screenRecordPrepare()
            }
        }
    }

    private fun virtualCall(bundle: Bundle) {
        AsyncTask.execute(LaunchAnimationTask(bundle))
    }

    private fun stopLaunchAnimation() {
        val bundle = Bundle()
        bundle.putString("method", "launchAnimation")
        virtualCall(bundle)
    }

    /**
     * Only 1 counts as open. Any other value is treated as closed.
     */
    private fun isMapOpen(minMapOpenState: Int) = minMapOpenState == 1
}
