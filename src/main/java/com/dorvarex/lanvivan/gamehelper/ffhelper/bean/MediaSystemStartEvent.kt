package com.dorvarex.lanvivan.gamehelper.ffhelper.bean

import android.support.annotation.Keep as KeepClass

/**
 * Has no fields, so receivers can tell it apart only by type.
 */
@KeepClass
public class MediaSystemStartEvent
