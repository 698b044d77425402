package com.dorvarex.lanvivan.gamehelper.ffhelper.bean

/** One snapshot of the game's state, read from the game's "getNativeData" answer (JSON). */
data class FFNativeData(
    val mapType: Int,
    val minMapOpenState: Int,
    val runCircleProgress: Float,
    val safeDistance: Float,
    val coordinate: Coordinate
)
