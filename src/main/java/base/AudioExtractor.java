package base;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import ads.impl.base.MediaListener;

/**
 * Cuts the sound of a media file (a path, or "assets://name" from the given resources) between two
 * times in ms and writes it as a 44.1 kHz stereo 16-bit WAV file; a file without sound gives
 * silence of that length.
 */
public class AudioExtractor {
    private static final String ASSETS = "assets://";
    private static final int RATE = 44100;
    private static final int CHANNELS = 2;
    private static final long TIMEOUT_US = 10000;
    private static final AudioExtractor instance = new AudioExtractor();

    public static AudioExtractor getInstance() {
        return instance;
    }

    public void extract(Resources resources, String path, String outPath, long startMs, long endMs, MediaListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            if (path.startsWith(ASSETS)) {
                try (AssetFileDescriptor afd = resources.getAssets().openFd(path.substring(ASSETS.length()))) {
                    extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
            } else {
                extractor.setDataSource(path);
            }
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
        try (RandomAccessFile out = new RandomAccessFile(outPath, "rw")) {
            out.setLength(0);
            out.seek(WavFile.HEADER_SIZE);
            long written = decode(extractor, out, startMs * 1000, endMs * 1000, listener);
            WavFile.writeHeader(out, RATE, CHANNELS, 16, written);
        } finally {
            extractor.release();
        }
        if (listener != null) {
            listener.onEnd(0);
        }
    }

    private long decode(MediaExtractor extractor, RandomAccessFile out, long startUs, long endUs, MediaListener listener) throws IOException {
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
            MediaFormat f = extractor.getTrackFormat(i);
            if (f.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                format = f;
            }
        }
        if (format == null) {
            long silence = (endUs - startUs) / 1000 * RATE / 1000 * CHANNELS * 2;
            out.write(new byte[(int) Math.max(0, silence)]);
            return Math.max(0, silence);
        }
        int inRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int inChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        decoder.configure(format, null, null, 0);
        decoder.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long written = 0;
        double position = 0;
        boolean inputDone = false;
        try {
            while (true) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        long time = extractor.getSampleTime();
                        if (size < 0 || time > endUs) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index < 0) {
                    continue;
                }
                if (info.size > 0 && info.presentationTimeUs >= startUs && info.presentationTimeUs <= endUs) {
                    ByteBuffer buffer = decoder.getOutputBuffer(index);
                    buffer.position(info.offset).limit(info.offset + info.size);
                    ShortBuffer samples = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    int frames = samples.remaining() / inChannels;
                    double step = inRate / (double) RATE;
                    ByteBuffer pcm = ByteBuffer.allocate((int) (frames / step + 2) * CHANNELS * 2).order(ByteOrder.LITTLE_ENDIAN);
                    for (; position < frames; position += step) {
                        int frame = (int) position * inChannels;
                        pcm.putShort(samples.get(frame));
                        pcm.putShort(samples.get(frame + (inChannels > 1 ? 1 : 0)));
                    }
                    position -= frames;
                    out.write(pcm.array(), 0, pcm.position());
                    written += pcm.position();
                    if (listener != null && endUs > startUs) {
                        listener.onProgress(Math.min(1f, (info.presentationTimeUs - startUs) / (float) (endUs - startUs)));
                    }
                }
                decoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return written;
                }
            }
        } finally {
            decoder.stop();
            decoder.release();
        }
    }
}
