package com.zalsaza.svplayer;

/**
 * Kinds of decoders.
 */
public class MediaDecoder {
    public enum CodecType {
        VIDEO,
        AUDIO
    }
}
