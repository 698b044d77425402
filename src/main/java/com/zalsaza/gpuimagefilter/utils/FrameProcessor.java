/*
 * Declares one abstract hook that subclasses implement to act on a frame with its FilterInfo.
 */
package com.zalsaza.gpuimagefilter.utils;

import ads.impl.base.FilterInfo;

public  abstract class FrameProcessor {
    public abstract void apply(int frameKey, Integer frameTextureId, Object frame, FilterInfo filterInfo);
}
