package com.dorvarex.lanvivan.home.repo.bean

/** A banner of the assist list's header: type 0 introduces the game, others are shown after it launched. */
data class GameBannerBean(
    val id: String = "",
    val type: Int = 0,
    val picUrl: String? = null,
    val link: String? = null
)
