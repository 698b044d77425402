/*
 * Field-less type that carries meaning only by class, kept via @Keep.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.bean

import android.support.annotation.Keep

@Keep
public class MediaSystemStartEvent
