package com.dorvarex.lanvivan.action.bean

/**
 * Each sign state needs its own distinct code so states stay distinguishable.
 */
const val SIGN_STATE_NORMAL = 1
const val SIGN_STATE_CURRENT = 2
const val SIGN_STATE_CHECKED = 3

/** One day of the 7-day sign-in grid: its day (1..7), its state (SIGN_STATE_*) and the image that shows it. */
class SignRecordBean {
    var day: Int = 0
    var state: Int = SIGN_STATE_NORMAL
    var drawableId: Int = 0
}
