package com.dorvarex.lanvivan.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator

/** Starts 0f..1f value animations whose steps go to an [AnimatorCallback]. */
object AnimatorHelper {

    fun createAnimator(delay: Long, duration: Long, callback: AnimatorCallback): ValueAnimator {
        return startAnimator(delay, duration, null, callback)
    }

    fun startAnimator(delay: Long, duration: Long, interpolator: TimeInterpolator?, callback: AnimatorCallback): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.startDelay = delay
        animator.duration = duration
        interpolator?.let { animator.interpolator = it }
        animator.addUpdateListener { callback.onAnimationUpdate(it) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                callback.onAnimationStart(animator)
            }

            override fun onAnimationEnd(animation: Animator) {
                callback.onAnimationEnd(animator)
            }
        })
        animator.start()
        return animator
    }

    /** Stops the animation where it is; its callback hears nothing more. */
    fun cancel(animator: ValueAnimator) {
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
    }
}
