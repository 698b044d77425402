package com.dorvarex.lanvivan.utils

import android.animation.ValueAnimator

/** The steps of an [AnimatorHelper] animation; each is optional. */
open class AnimatorCallback {
    open fun onAnimationStart(animator: ValueAnimator) {}

    open fun onAnimationUpdate(animator: ValueAnimator) {}

    open fun onAnimationEnd(animator: ValueAnimator) {}
}
