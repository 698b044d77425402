package com.dorvarex.lanvivan.action.repo.bean

/** How many prize draws the user has left in a prize center. */
data class DrawCountBean(val remain: Int = 0)
