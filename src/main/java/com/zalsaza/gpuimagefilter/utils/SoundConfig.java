/*
 * Holds three mutable statics: a sound type number set to 1 and two key strings.
 */
package com.zalsaza.gpuimagefilter.utils;

public class SoundConfig {
    public static int soundType = 1;
    public static String idKey = "id";
    public static String soundFileKey = "soundFile";
}
