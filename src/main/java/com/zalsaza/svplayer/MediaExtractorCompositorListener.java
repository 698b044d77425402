package com.zalsaza.svplayer;

import android.media.MediaFormat;

/**
 * Told when a compositor moves on to a source, with that source's video format.
 */
public interface MediaExtractorCompositorListener {
    void onSourceChanged(String path, MediaFormat format);
}
