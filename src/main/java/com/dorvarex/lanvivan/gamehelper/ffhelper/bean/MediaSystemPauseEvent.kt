package com.dorvarex.lanvivan.gamehelper.ffhelper.bean

import android.support.annotation.Keep as KeepClass

/**
 * Carries no data; the class itself is the whole message.
 */
@KeepClass
public class MediaSystemPauseEvent
