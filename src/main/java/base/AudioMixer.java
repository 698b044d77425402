package base;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Joins and mixes 16-bit PCM WAV files of the same format. */
public class AudioMixer {
    private static final int BUFFER = 8192;

    /** Bytes of PCM for the given seconds: rate * channels * bits / 8 per second. */
    public static int pcmByteLength(long seconds, int sampleRate, int channels, int bitsPerSample) {
        return (int) (seconds * sampleRate * channels * bitsPerSample / 8);
    }

    /** Writes the inputs' samples one after another into out (the first input's format). */
    public static void concat(WavFile[] inputs, WavFile out) throws IOException {
        WavFile format = inputs.length > 0 ? inputs[0] : new WavFile();
        try (RandomAccessFile dst = new RandomAccessFile(prepare(out), "rw")) {
            dst.seek(WavFile.HEADER_SIZE);
            long total = 0;
            byte[] buffer = new byte[BUFFER];
            for (WavFile input : inputs) {
                try (RandomAccessFile src = new RandomAccessFile(input.getPath(), "r")) {
                    src.seek(input.getDataOffset());
                    long left = input.getDataSize();
                    for (int n; left > 0 && (n = src.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0; left -= n) {
                        dst.write(buffer, 0, n);
                        total += n;
                    }
                }
            }
            WavFile.writeHeader(dst, format.getSampleRate(), format.getChannels(), format.getBitsPerSample(), total);
        }
    }

    /**
     * Adds b's samples, starting offsetBytes into a, to a's, each scaled by its volume and clipped
     * to 16 bits; out is as long as a.
     */
    public static void mix(WavFile a, WavFile b, WavFile out, long offsetBytes, float volumeA, float volumeB) throws IOException {
        try (RandomAccessFile srcA = new RandomAccessFile(a.getPath(), "r");
             RandomAccessFile srcB = new RandomAccessFile(b.getPath(), "r");
             RandomAccessFile dst = new RandomAccessFile(prepare(out), "rw")) {
            srcA.seek(a.getDataOffset());
            srcB.seek(b.getDataOffset());
            dst.seek(WavFile.HEADER_SIZE);
            long bLeft = b.getDataSize();
            byte[] bufA = new byte[BUFFER];
            byte[] bufB = new byte[BUFFER];
            long position = 0;
            for (long left = a.getDataSize(); left > 0; ) {
                int n = srcA.read(bufA, 0, (int) Math.min(bufA.length, left) & ~1);
                if (n <= 0) {
                    break;
                }
                java.util.Arrays.fill(bufB, (byte) 0);
                if (position + n > offsetBytes && bLeft > 0) {
                    int skip = (int) Math.max(0, offsetBytes - position);
                    int m = srcB.read(bufB, skip, (int) Math.min(n - skip, bLeft));
                    bLeft -= Math.max(0, m);
                }
                for (int i = 0; i + 1 < n; i += 2) {
                    int sa = (short) ((bufA[i] & 0xFF) | (bufA[i + 1] << 8));
                    int sb = (short) ((bufB[i] & 0xFF) | (bufB[i + 1] << 8));
                    int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sa * volumeA + sb * volumeB)));
                    bufA[i] = (byte) s;
                    bufA[i + 1] = (byte) (s >> 8);
                }
                dst.write(bufA, 0, n);
                position += n;
                left -= n;
            }
            WavFile.writeHeader(dst, a.getSampleRate(), a.getChannels(), a.getBitsPerSample(), position);
        }
    }

    private static File prepare(WavFile out) {
        File file = new File(out.getPath());
        file.delete();
        return file;
    }
}
