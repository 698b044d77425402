package com.zalsaza.gpuimagefilter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.zalsaza.svplayer.MediaExtractor;
import com.zalsaza.svplayer.MediaExtractorCompositor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import lanvivan.AppTestRunner;

/** The decoders over the platform extractor and codec (Robolectric's media shadows; one frame a clip). */
@RunWith(AppTestRunner.class)
public class VideoDecoderTest {
    @Before
    public void addClips() {
        for (String clip : new String[]{"/sdcard/a.mp4", "/sdcard/b.mp4"}) {
            MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
            video.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[64]);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), video, new byte[1024]);
        }
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    @Test
    public void wrapperDecodesTheVideoTrackToTheEndAndSeeksBack() {
        VideoDecodeWrapper player = new VideoDecodeWrapper(true);
        player.startTimeMs = 500;
        assertFalse(player.initExtractor("/sdcard/missing.mp4"));
        player = new VideoDecodeWrapper(true);
        player.startTimeMs = 500;
        assertTrue(player.initExtractor("/sdcard/a.mp4"));
        assertEquals(320, player.videoWidth);
        assertEquals(2500, player.endTimeMs);
        assertTrue(player.startDecoder());
        assertEquals(-1, player.decodeFrame());
        player.initialized.set(true);

        int texture = player.decodeFrame();
        assertNotEquals(-1, texture);
        assertFalse(player.isOutputEnd());
        assertEquals(texture, player.decodeFrame());
        assertTrue(player.isOutputEnd());
        assertEquals(-1, player.decodeFrame());
        // a seek clears the end of stream
        assertEquals(texture, player.seek(0));
        player.destroy();
    }

    @Test
    public void compositorJoinsClipsOnOneTimeline() throws Exception {
        MediaExtractorCompositor compositor = new MediaExtractorCompositor(0);
        for (String clip : new String[]{"/sdcard/a.mp4", "/sdcard/b.mp4"}) {
            MediaExtractor source = new MediaExtractor(3);
            source.setDataSource(clip);
            compositor.addCompositorExtractor(clip, source);
        }
        TransitionVideoDecoder decoder = new TransitionVideoDecoder();
        assertTrue(decoder.initExtractor(compositor));
        assertTrue(decoder.initCodec());
        decoder.mInited.set(true);

        assertNotEquals(-1, decoder.decodeFrame());
        assertEquals(0, decoder.mBufferInfo.presentationTimeUs);
        long last = 0;
        while (!decoder.isFinished()) {
            if (decoder.decodeFrame() != -1) {
                last = Math.max(last, decoder.mBufferInfo.presentationTimeUs);
            }
        }
        assertEquals(2_000_000L, last);
        decoder.destroy();
        // a decoder replaced before it was set up is destroyed too
        new TransitionVideoDecoder().destroy();
    }
}
