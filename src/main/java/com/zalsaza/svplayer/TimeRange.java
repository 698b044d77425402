package com.zalsaza.svplayer;

/**
 * A span of a source on the composited timeline, in µs.
 */
public class TimeRange {
    public long mStartDts;
    public long mEndDts;
}
