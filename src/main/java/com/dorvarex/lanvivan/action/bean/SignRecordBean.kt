package com.dorvarex.lanvivan.action.bean

/**
 * Each sign state needs its own distinct code so states stay distinguishable.
 */
const val SIGN_STATE_NORMAL = 1
const val SIGN_STATE_CURRENT = 2
const val SIGN_STATE_CHECKED = 3
