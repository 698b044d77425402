package com.dorvarex.lanvivan.action.repo.bean

/** How many shares today earned a draw chance, of the most that can. */
data class ShareSituation(val times: Int = 0, val maxTimes: Int = 0)
