package com.zalsaza.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** The audio helpers as their callers use them: a WAV the test writes, read, played, muted and ranged. */
public class AudioHelpersTest {
    private static final int RATE = 8000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 16-bit stereo WAV of one second whose sample i (per channel) is i. */
    private String wav(int bits) throws IOException {
        byte[] pcm = new byte[RATE * 2 * 2];
        ByteBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < RATE; i++) {
            samples.putShort((short) i).putShort((short) i);
        }
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(RATE)
                .putInt(RATE * 4).putShort((short) 4).putShort((short) bits)
                .put("data".getBytes()).putInt(pcm.length);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        }
        return file.getAbsolutePath();
    }

    private static short sample(byte[] data, int frame) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort(frame * 4);
    }

    @Test
    public void wavReaderReadsAndSeeksBySixteenBitPcmOnly() throws IOException {
        WavFileReader reader = new WavFileReader();
        assertEquals(1000, reader.open(wav(16)));
        assertEquals(RATE, reader.getSampleRate());
        assertEquals(2, reader.getChannels());
        // 400 frames: 50 ms
        byte[] data = new byte[1600];
        assertEquals(1600, reader.read(data, data.length));
        assertEquals(399, sample(data, 399));
        assertEquals(50, reader.getPosition());

        reader.seek(500);
        assertEquals(500, reader.getPosition());
        reader.read(data, data.length);
        assertEquals(RATE / 2, sample(data, 0));
        // past the end: the reader stays where it was
        reader.seek(5000);
        assertEquals(550, reader.getPosition());
        reader.close();

        WavFileReader eightBit = new WavFileReader();
        assertEquals(0, eightBit.open(wav(8)));
        assertEquals(-1, eightBit.read(data, data.length));
    }

    @Test
    public void mutedPlayerGivesSilenceWhileItsTimeGoesOn() throws IOException {
        MutedAudioPlayer player = new MutedAudioPlayer(RATE);
        assertEquals(1000, player.setDataSource(wav(16)));
        byte[] data = new byte[400];
        assertEquals(0, player.read(data, 2, 0));
        player.play();
        assertTrue(player.isPlaying(0));
        assertEquals(400, player.read(data, 2, 0));
        assertEquals(99, sample(data, 99));

        player.setMuted(true);
        assertEquals(400, player.read(data, 2, 50));
        assertArrayEquals(new byte[400], data);
        player.setMuted(false);
        player.read(data, 2, 100);
        assertEquals(200, sample(data, 0));

        player.setVolume(0.5f);
        player.read(data, 2, 150);
        assertEquals(150, sample(data, 0));
        player.setVolume(0f);
        assertFalse(player.isPlaying(200));
        player.onRelease();
    }

    @Test
    public void rangePlayerPlaysOnlyInsideItsRange() {
        RangeAudioPlayer player = new RangeAudioPlayer(RATE);
        player.setRangeStart(1000);
        player.setRangeEnd(2000);
        // only the first end after a start counts
        player.setRangeEnd(5000);
        assertFalse(player.isPlaying(999));
        assertTrue(player.isPlaying(1000));
        assertTrue(player.isPlaying(1999));
        assertFalse(player.isPlaying(2000));
        byte[] data = new byte[16];
        assertEquals(0, player.read(data, 2, 1500));

        player.setRangeStart(3000);
        player.setRangeEnd(4000);
        assertTrue(player.isPlaying(3500));
        player.setVolume(0f);
        assertFalse(player.isPlaying(3500));
    }
}
