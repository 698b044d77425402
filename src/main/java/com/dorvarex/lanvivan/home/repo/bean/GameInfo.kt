package com.dorvarex.lanvivan.home.repo.bean

/** Whether the game may run in the virtual space, and the warning shown when it may not. */
data class GameInfo(
    val gameId: String = "",
    val virtualOpen: Boolean = true,
    val unableGameTxt: String? = null
)
