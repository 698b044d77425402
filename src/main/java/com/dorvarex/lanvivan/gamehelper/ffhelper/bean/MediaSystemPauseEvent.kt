/*
 * Marker class with no state; @Keep preserves its name and presence.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.bean

import android.support.annotation.Keep

@Keep
public class MediaSystemPauseEvent
