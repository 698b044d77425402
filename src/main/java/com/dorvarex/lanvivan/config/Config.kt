package com.dorvarex.lanvivan.config

/**
 * One graphics configuration: setting 0 keeps the game's own, 1 applies these choices (each an
 * option position of its Constants group); has tells whether a setting was chosen.
 */
class Config(
    var setting: Int,
    val resolution: Int,
    val graphics: Int,
    val fps: Int,
    val antiAliasing: Int,
    val style: Int,
    val lightEffect: Int,
    val shadow: Boolean,
    val gpu: Boolean,
    var has: Boolean
)
