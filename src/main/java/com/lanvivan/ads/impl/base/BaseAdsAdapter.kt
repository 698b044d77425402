/*
 * Shared base for ad adapters that tracks a full-screen ad Activity and overlays a skip fragment
 * on it. registerEvent subscribes to two RxBus events on the main thread: lifecycle events set or
 * clear the held Activity, and the skip event finishes that Activity. checkShowSkipFragment needs
 * the Activity set by an earlier OnCreate event, so registerEvent must run before it.
 * Subscriptions are kept only for the InsertScreenAds show type, and unSubscribe releases them
 * together.
 */
package com.lanvivan.ads.impl.base

import android.app.Activity
import android.support.v4.app.Fragment
import android.util.ArrayMap
import com.lanvivan.ads.base.IAdsAdapter
import com.lanvivan.ads.base.IAdsLifecycle
import com.lanvivan.ads.event.AudienceNetworkActivityEvent
import com.lanvivan.ads.event.AudienceNetworkActivityStatus
import com.lanvivan.ads.event.FBSplashAdsSkipEvent
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.AdsType
import com.lanvivan.ads.model.BasicAdsInfo
import com.lanvivan.ads.ui.FBSplashAdsSkipFragment
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseAdsAdapter<T : Activity> : IAdsAdapter, IAdsLifecycle {

    /**
     * A single skip overlay is reused across shows and is cleared only after removeSkipFragment
     * dismisses it.
     */
    private var mFbSplashAdsSkipFragment: FBSplashAdsSkipFragment? = null
    /**
     * Set on OnCreate and cleared on OnDestroy, so it is null outside the ad Activity's lifetime,
     * and the skip and show paths then do nothing.
     */
    private var mAdsActivity: T? = null
    /**
     * Created on the first InsertScreenAds subscription and nulled after dispose, because a
     * disposed CompositeDisposable also disposes anything added to it later.
     */
    private var mInsertScreenDisposable: CompositeDisposable? = null

    companion object {
        val TAG: String = BaseAdsAdapter::class.java.simpleName
    }

    /**
     * Any other status leaves the held Activity unchanged.
     */
    private fun onAdsActivityStatus(it: AudienceNetworkActivityEvent<T>) {
        Logger.info(TAG, "onAdsActivityStatus it = ${it.status}")
        when (it.status) {
            AudienceNetworkActivityStatus.OnCreate -> mAdsActivity = it.activity
            AudienceNetworkActivityStatus.OnDestroy -> mAdsActivity = null
        }
    }

    private fun addSubscribe(disposable: Disposable, basicAdsInfo: BasicAdsInfo?) {
        // For any other show type, or a null info, the subscription is not stored here, so
        // unSubscribe cannot release it.
        if (basicAdsInfo?.adShowType == AdsType.InsertScreenAds.adsShowType) {
            if (mInsertScreenDisposable == null) {
                mInsertScreenDisposable = CompositeDisposable()
            }
            mInsertScreenDisposable?.add(disposable)
        }
    }

    protected fun registerEvent(adsModel: AdsModel, basicAdsInfo: BasicAdsInfo?) {
        addSubscribe(RxBus.getDefault().register(AudienceNetworkActivityEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The unchecked cast assumes every posted lifecycle event carries an Activity of
                // type T.
                onAdsActivityStatus(it as AudienceNetworkActivityEvent<T>)
            }, basicAdsInfo)
        addSubscribe(RxBus.getDefault().register(FBSplashAdsSkipEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Does nothing when no ad Activity is currently held.
                mAdsActivity?.run {
                    removeSkipFragment()
                    finish()
                    // Passing zero animations after finish suppresses the exit transition.
                    overridePendingTransition(0, 0)
                }
            }, basicAdsInfo)
    }

    protected fun removeSkipFragment() {
        // Only an attached fragment is dismissed and forgotten; a detached one is kept for reuse.
        mFbSplashAdsSkipFragment?.takeIf { it.isAdded }?.let {
            it.dismiss()
            mFbSplashAdsSkipFragment = null
        }
    }

    protected fun checkShowSkipFragment(adsModel: AdsModel, basicAdsInfo: BasicAdsInfo?) {
        // The overlay is shown only when an ad Activity is held and the show type is
        // InsertScreenAds.
        mAdsActivity
            ?.takeIf { basicAdsInfo?.adShowType == AdsType.InsertScreenAds.adsShowType }
            ?.let {
                showSplashAdsSkipFragment(it, adsModel)
            }
    }

    private fun showSplashAdsSkipFragment(activity: Activity, adsModel: AdsModel) {

        // Registers the skip fragment class in the support Fragment class cache via reflection
        try {
            val sField = Fragment::class.java.getDeclaredField("sClassMap")
            sField.isAccessible = true
            // Any reflection failure is swallowed, so the fragment is still added below.
            val sClassMap = sField.get(null) as ArrayMap<String, Class<*>>
            sClassMap[FBSplashAdsSkipFragment::class.java.canonicalName] = FBSplashAdsSkipFragment::class.java
            Logger.debug(TAG, "fragment get sClassMap:$sClassMap")
        } catch (e: Throwable) {
        }

        try {
            if (mFbSplashAdsSkipFragment == null) {
                mFbSplashAdsSkipFragment = FBSplashAdsSkipFragment.newInstance()
            }
            // A fragment already under the same tag is removed first, so only one overlay stays
            // attached.
            val existFragment = activity.fragmentManager.findFragmentByTag(FBSplashAdsSkipFragment.TAG)
            if (existFragment != null) {
                activity.fragmentManager.beginTransaction()?.remove(existFragment)?.commitAllowingStateLoss()
            }
            // The model is set on every show, even when the instance is reused.
            mFbSplashAdsSkipFragment?.setAdsModel(adsModel)
            mFbSplashAdsSkipFragment?.takeIf { !it.isAdded }?.let {
                // Adds the overlay on top of the Activity's root content view.
                activity.fragmentManager.beginTransaction().add(android.R.id.content, it as android.app.Fragment, FBSplashAdsSkipFragment.TAG).commit()
            }
        } catch (e: Throwable) {
            // On any failure the error is logged, and the ad Activity stays without a skip
            // overlay.
            Logger.error(TAG, "showFFWindow", e)
        }
    }

    protected fun cancelSkipTimerOnClickAds(adsModel: AdsModel) {
        // The countdown is stopped only while the overlay is attached.
        mFbSplashAdsSkipFragment?.takeIf {
            it.isAdded
        }?.cancelSkipTimer(adsModel)
    }

    protected fun unSubscribe(basicAdsInfo: BasicAdsInfo?) {
        if (basicAdsInfo?.adShowType == AdsType.InsertScreenAds.adsShowType) {
            mInsertScreenDisposable?.dispose()
            mInsertScreenDisposable = null
        }
    }

    /**
     * Returns the configured third-party timeout unchanged.
     */
    protected fun getLoadTimeOut(basicAdsInfo: BasicAdsInfo): Long = basicAdsInfo.thirdAdTimeout
}
