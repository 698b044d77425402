package com.dorvarex.lanvivan.gamehelper.ffhelper.bean

/** The player's position in the game world, as the game reports it. */
data class Coordinate(val userX: Float, val userY: Float, val userZ: Float)
