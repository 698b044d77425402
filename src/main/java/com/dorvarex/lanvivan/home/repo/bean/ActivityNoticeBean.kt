package com.dorvarex.lanvivan.home.repo.bean

/** An activity notice from the backend: its picture, the page it links to, and whether it pops up. */
data class ActivityNoticeBean(
    val id: String = "",
    val picUrl: String? = null,
    val link: String = "",
    val popup: Boolean = false
)
