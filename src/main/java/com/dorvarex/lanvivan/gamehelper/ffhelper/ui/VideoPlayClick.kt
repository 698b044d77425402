package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import android.support.annotation.Keep as EventMarker

/**
 * Carries no data; subscribers react to the event type alone.
 */
@EventMarker
class VideoPlayClick
