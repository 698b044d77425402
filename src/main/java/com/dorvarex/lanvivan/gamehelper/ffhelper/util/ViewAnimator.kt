package com.dorvarex.lanvivan.gamehelper.ffhelper.util

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

/** The overlay's and dialogs' small view animations. */
object ViewAnimator {

    private const val SCALE_DURATION = 300L

    /** Slides the view in from above over the duration, then tells the listener. */
    fun animate(view: View, duration: Long, listener: Animation.AnimationListener) {
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f
        )
        animation.duration = duration
        animation.setAnimationListener(listener)
        view.startAnimation(animation)
    }

    /** Fades the view out over the duration, then tells the listener. */
    fun fadeAnimation(view: View, duration: Long, listener: Animation.AnimationListener) {
        val animation = AlphaAnimation(1f, 0f)
        animation.duration = duration
        animation.fillAfter = true
        animation.setAnimationListener(listener)
        view.startAnimation(animation)
    }

    /** Scales the views from one size to another around their centres; the block runs when they end. */
    fun animate(views: Array<out View>, from: Float, to: Float, doOnAnimationEnd: (() -> Unit)? = null) {
        views.forEachIndexed { index, view ->
            val animation = ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animation.duration = SCALE_DURATION
            animation.fillAfter = true
            if (index == 0 && doOnAnimationEnd != null) {
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) = doOnAnimationEnd()
                })
            }
            view.startAnimation(animation)
        }
    }
}
