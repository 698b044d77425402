package com.dorvarex.lanvivan.action.repo.bean

/** A reward action (share, sign-in) and whether it is running. */
data class ActionInfoBean(val act: String = "", val name: String = "", val open: Boolean = false)
