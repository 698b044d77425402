package com.zalsaza.gpuimagefilter.utils;

/**
 * A message exchanged with a filter's effect: sent to the effect when a frame reaches ptsMs, or
 * received from it and handed to the filter's FilterMessageListener.
 */
public class FilterMessage {
    public long ptsMs;
    public String body;

    public FilterMessage(long ptsMs, String body) {
        this.ptsMs = ptsMs;
        this.body = body;
    }
}
