/*
 * Holds game constants, a banner-type check and a "game entered" flag kept in multi-process shared
 * preferences and cached in memory.
 */
package com.dorvarex.lanvivan.home.repo.bean

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref

object GameDataUtil {
    const val PUBG_ID = "0"

    const val GAME_INTRODUCE_BANNER_TYPE = 0

    fun isGameIntroduceBanners(gameBanner: GameBannerBean): Boolean {
        return gameBanner.type == GAME_INTRODUCE_BANNER_TYPE
    }


    private var hasEnterGame = false

    fun isGameHasLaunched(): Boolean {
        hasEnterGame = MultiProcessSharedPref.getInstance().getBoolean("GAME_ENTER_TIME_CACHE_KEY", false)
        return hasEnterGame
    }

    fun saveGameEnterTimeData() {
        // hasEnterGame starts false and changes only in isGameHasLaunched, so this writes unless
        // that method has already read true.
        if (!hasEnterGame) {
            MultiProcessSharedPref.getInstance().putBoolean("GAME_ENTER_TIME_CACHE_KEY", true)
        }
    }

    val freeFirePkgName = "com.dts.freefireth"
}
