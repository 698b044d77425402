package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import android.support.annotation.Keep

/**
 * Carries no data; subscribers react to the event type alone.
 */
@Keep
class VideoPlayClick
