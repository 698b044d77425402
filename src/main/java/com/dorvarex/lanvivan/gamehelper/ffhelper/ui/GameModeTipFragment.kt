/*
 * Game-mode banner that, on Android M and later, switches Do Not Disturb to priority-only, shows
 * an estimate of memory to release, animates and then removes itself. showGameMode adds it over
 * android.R.id.content five seconds after the call, on the main thread. destroy sets the
 * interruption filter back to ALL. Both filter changes happen only when notification policy access
 * is granted. Below M nothing is changed, and the fragment hides and removes itself at once.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import android.app.ActivityManager
import android.app.FragmentManager
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import ads.impl.base.BaseVirtualFragment
import ads.impl.base.R
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.ViewAnimator
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_gamemode_tip.*
import io.reactivex.android.schedulers.AndroidSchedulers

class GameModeTipFragment : BaseVirtualFragment() {

    override fun onCreateView2(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? = getResources2().getLayout(R.layout.fragment_gamemode_tip).use {
        inflater?.inflate(it, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.background = getResources2().getDrawable(R.drawable.gamehelper_bg_gamemode)
        textView4?.text = getResources2().getText(R.string.ff_gamemode_release_memory)
        textView5?.text = getResources2().getText(R.string.ff_gamemode_no_disturbance)
        textView6?.text = getResources2().getText(R.string.ff_gamemode_network_protection)
        textView7?.text = getResources2().getText(R.string.ff_gamemode_on)
        textView8?.text = getResources2().getText(R.string.ff_gamemode_on)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // setInterruptionFilter throws a SecurityException without policy access, hence the
            // check; without access the filter simply stays as it was.
            if (notificationManager.isNotificationPolicyAccessGranted) {
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
            }
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)
            // Estimated amount of memory to release, in MB
            var memSize: Long = (mi.totalMem - mi.availMem - mi.totalMem / 3) / 1024 / 1024
            // When used memory is at most a third of the total, the estimate is zero or negative,
            // so a tenth of the total is shown instead, for example 614 MB for 6144 MB.
            if (memSize <= 0) {
                memSize = mi.totalMem / 10 / 1024 / 1024
            }
            memorySize?.text = getResources2().getString(R.string.ff_gamemode_memory_size, memSize)
            view?.let {
                ViewAnimator.animate(it, 2500L, listener = object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    // Removal waits for the animation to end, so the banner stays up for its whole
                    // run.
                    override fun onAnimationEnd(animation: Animation) {
                        fragmentManager.beginTransaction().remove(this@GameModeTipFragment).commitAllowingStateLoss()
                    }

                })
            }
        } else {
            // Below M there is nothing to show, so the view is hidden and the fragment removed
            // right away.
            view?.let { it.visibility = View.GONE }
            fragmentManager.beginTransaction().remove(this@GameModeTipFragment).commitAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "GameModeTipFragment"

        fun destroy(context: Context?) {
            // A null context or a pre-M device leaves the filter untouched.
            if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (mNotificationManager.isNotificationPolicyAccessGranted) {
                    mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                }
            }
        }

        fun showGameMode(fragmentManager: FragmentManager) {
            // The add runs five seconds later on the main thread; commitAllowingStateLoss keeps it
            // from throwing if the host has saved its state by then.
            AndroidSchedulers.mainThread().scheduleDirect({
                fragmentManager.beginTransaction().add(android.R.id.content, GameModeTipFragment(),
                    TAG
                ).commitAllowingStateLoss()
            }, 5, TimeUnit.SECONDS)
        }
    }
}
