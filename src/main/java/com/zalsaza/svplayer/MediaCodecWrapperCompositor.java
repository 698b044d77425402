package com.zalsaza.svplayer;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.zalsaza.svplayer.surface.InputSurface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One decoder per video format of a compositor's sources, with one of them current. When the
 * compositor moves to a source of another format, the current decoder is stopped (and released
 * when caching is off) and the decoder for the new format is configured onto the same surface.
 */
public class MediaCodecWrapperCompositor implements ICodec, MediaExtractorCompositorListener {
    private final LinkedHashMap<String, MediaCodec> codecs = new LinkedHashMap<String, MediaCodec>();
    private MediaCodec codec;
    private String mime;
    private Surface surface;
    private MediaCrypto crypto;
    private int flags;
    private boolean cacheDisabled = false;

    public MediaCodecWrapperCompositor() throws IOException {
    }

    public MediaCodecWrapperCompositor(String mime, MediaDecoder.CodecType type) throws IOException {
        codec = MediaCodec.createDecoderByType(mime);
        codecs.put(mime, codec);
        this.mime = mime;
    }

    public void disableCacheCodec(boolean disable) {
        cacheDisabled = disable;
    }

    /** Creates a decoder for the video format of the compositor's current source. */
    public void initCodecs(MediaExtractorCompositor compositor) throws IOException {
        for (int i = 0; i < compositor.getTrackCount(); i++) {
            String trackMime = compositor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (trackMime != null && trackMime.startsWith("video") && !codecs.containsKey(trackMime)) {
                codecs.put(trackMime, MediaCodec.createDecoderByType(trackMime));
            }
        }
    }

    public void makeCurrent(String mime) {
        MediaCodec next = codecs.get(mime);
        if (next == null) {
            try {
                next = MediaCodec.createDecoderByType(mime);
            } catch (IOException | IllegalArgumentException e) {
                return;
            }
            codecs.put(mime, next);
        }
        this.mime = mime;
        codec = next;
    }

    public int codecCount() {
        return codecs.size();
    }

    public void configure(MediaFormat format, InputSurface inputSurface, MediaCrypto crypto, int flags) {
        configure(format, inputSurface.getSurface(), crypto, flags);
    }

    @Override
    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        this.surface = surface;
        this.crypto = crypto;
        this.flags = flags;
        codec.configure(format, surface, crypto, flags);
    }

    @Override
    public void onSourceChanged(String path, MediaFormat format) {
        String nextMime = format == null ? null : format.getString(MediaFormat.KEY_MIME);
        if (nextMime == null || nextMime.equals(mime)) {
            return;
        }
        codec.stop();
        if (cacheDisabled) {
            codec.release();
            codecs.remove(mime);
        }
        makeCurrent(nextMime);
        if (!nextMime.equals(mime)) {
            throw new IllegalStateException("No decoder for " + nextMime);
        }
        codec.configure(format, surface, crypto, flags);
        codec.start();
    }

    @Override
    public void flush() {
        codec.flush();
    }

    @Override
    public String getName() {
        return codec.getName();
    }

    @Override
    public void start() {
        codec.start();
    }

    @Override
    public void stop() {
        codec.stop();
    }

    @Override
    public void release() {
        for (Map.Entry<String, MediaCodec> entry : codecs.entrySet()) {
            entry.getValue().release();
        }
        codecs.clear();
        codec = null;
    }

    @Override
    public int dequeueInputBuffer(long timeoutUs) {
        return codec.dequeueInputBuffer(timeoutUs);
    }

    @Override
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    @Override
    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        return codec.dequeueOutputBuffer(info, timeoutUs);
    }

    @Override
    public void releaseOutputBuffer(int index, boolean render) {
        codec.releaseOutputBuffer(index, render);
    }

    @Override
    public MediaFormat getOutputFormat() {
        return codec.getOutputFormat();
    }

    @Override
    public ByteBuffer[] getInputBuffers() {
        return codec.getInputBuffers();
    }
}
