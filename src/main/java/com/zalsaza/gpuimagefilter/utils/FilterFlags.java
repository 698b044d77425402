/*
 * Named integer values for an on/off flag: 1 for on, 0 for off.
 */
package com.zalsaza.gpuimagefilter.utils;

public class FilterFlags {
    public final static int FLAG_ON = 1;
    public final static int FLAG_OFF = 0;
}
