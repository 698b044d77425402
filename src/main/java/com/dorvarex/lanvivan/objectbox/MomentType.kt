/*
 * Integer codes that tell screenshot moments apart from video-recording moments.
 */
package com.dorvarex.lanvivan.objectbox

const val TYPE_MOMENT_SCREEN_SHOT = 1
const val TYPE_MOMENT_VIDEO_RECORD = 2
