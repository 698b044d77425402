package ads.impl.base;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the microphone (44.1 kHz stereo, 16-bit) and encodes it to AAC for the muxer's audio
 * track, on its own thread from start until stop.
 */
class AudioEncoder extends BaseEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final int BIT_RATE = 128000;

    private AudioRecord audioRecord;
    private int bufferSize;

    AudioEncoder(Muxer muxer) {
        super(muxer);
    }

    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNELS);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // whole frames (2 channels of 16 bits) only
        bufferSize = (AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT) + 3) / 4 * 4;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    @Override
    public void start() {
        super.start();
        codec.start();
        audioRecord.startRecording();
        Thread thread = new Thread(this::record, "AudioEncoder");
        thread.setUncaughtExceptionHandler((t, e) -> Log.e(Muxer.TAG, "音频编码异常：" + e.getMessage()));
        thread.start();
    }

    private void record() {
        byte[] pcm = new byte[bufferSize];
        try {
        while (started && !stopped) {
            int read = audioRecord.read(pcm, 0, pcm.length);
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (read > 0 && index >= 0) {
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                input.put(pcm, 0, Math.min(read, input.remaining()));
                codec.queueInputBuffer(index, 0, Math.min(read, input.capacity()), timeUs(), 0);
            } else if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, timeUs(), 0);
            }
            drainEncoder(codec);
        }
        } finally {
            audioRecord.stop();
            audioRecord.release();
            codec.stop();
            codec.release();
        }
    }
}
