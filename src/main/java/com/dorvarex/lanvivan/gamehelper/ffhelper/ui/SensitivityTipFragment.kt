/*
 * Shows a tip view whose text comes from a sensitivity file, then fades it out over 2500 ms. On
 * creation it looks up the fragment tagged "FFFragment" and records whether this fragment was
 * added under its own TAG. In that case, while a game is running, a visible "RunCircleFragment" is
 * hidden. If the view is a TextView and the file is missing or empty, the fragment removes itself.
 * Otherwise the file content after its first 20 bytes fills a string resource. When the fade ends,
 * the fragment removes itself only if it was added under a different tag.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.TextView
import ads.impl.base.BaseVirtualFragment
import ads.impl.base.R
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.FFDataTask
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.FFSensitivityListener as FFSensitivityManager
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.ViewAnimator
import okio.Okio

class SensitivityTipFragment : BaseVirtualFragment() {

    private var mFFFragment: FFFragment? = null
    /**
     * True only when the fragment was added with tag TAG; it decides both whether the run circle
     * is hidden and whether the fragment stays after the fade.
     */
    private var mHideCircle :Boolean = true

    companion object {
        const val TAG = "SensitivityTipFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFFFragment = fragmentManager.findFragmentByTag("FFFragment") as FFFragment?
        mHideCircle = tag == TAG
    }

    override fun onCreateView2(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        sis: Bundle?
    ): View? {
        // The layout is inflated from the resources returned by getResources2. use closes the XML
        // parser even though the block returns from inside it.
        getResources2().getLayout(R.layout.fragment_sensitivity_tip).use {
            return inflater?.inflate(it, container, false)
        }
    }

    override fun onViewCreated(view: View, sis: Bundle?) {
        super.onViewCreated(view, sis)
        @Suppress("DEPRECATION")
        view.background = getResources2().getDrawable(R.drawable.gamehelper_ic_sensitivity_tip)
        // All three must hold: the host FFFragment exists, a game is in progress, and the tip was
        // added under TAG.
        if (null != mFFFragment && FFDataTask.getInstance(context).isGaming && mHideCircle) {
            fragmentManager.findFragmentByTag("RunCircleFragment")?.let {
                if (it.isVisible) {
                    fragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
                }
            }
        }

        if (view is TextView) {
            val sensitivityFile = FFSensitivityManager.sensitivityFileLazy
            // A missing or zero-length file leaves nothing to show, so the fragment removes itself
            // and returns before the fade starts.
            if (!sensitivityFile.exists() || sensitivityFile.length() == 0L) {
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            // Read or format failures are only logged; the text keeps its layout value and the
            // fade still runs.
            kotlin.runCatching {
                Okio.buffer(Okio.source(sensitivityFile)).use { source ->
                    source.skip(20)
                    // Everything after the first 20 bytes is decoded as UTF-8 and used as the
                    // format argument.
                    val sensitivity = source.readUtf8()
                    view.text = getResources2().getString(
                        R.string.fd_ff_sensitivity_tip,
                        sensitivity
                    )
                    Logger.info(TAG, sensitivity)
                }
            }.onFailure {
                Logger.error(TAG, "read file occurs error ${Log.getStackTraceString(it)}")
            }
        }

        ViewAnimator.fadeAnimation(view, 2500, listener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // With tag TAG the fragment stays after fading; under any other tag it removes
                // itself.
                if (!mHideCircle) {
                    fragmentManager.beginTransaction().remove(this@SensitivityTipFragment)
                        .commitAllowingStateLoss()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
