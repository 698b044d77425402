package com.zalsaza.mediafilters;

/**
 * Told when a video frame enters or leaves the decoder and the encoder.
 */
public abstract class FilterFlowController {
    public abstract void onVideoDecodeInput();

    public abstract void onVideoDecodeOutput();

    public abstract void onVideoEncodeInput();

    public abstract void onVideoEncodeOutput();
}
