package com.dorvarex.lanvivan.action.repo.bean

/** A draw's result: the awards won, the first one shown. */
data class DrawPrizeResult(val awards: List<Award> = emptyList()) {

    /** An award: its name (a diamond count, or the empty prize's name) and the serial id that claims it. */
    data class Award(val awardName: String = "", val serialId: String = "")
}
