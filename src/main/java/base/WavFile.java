package base;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A PCM WAV file: its path, format and where its sample data lies. */
public class WavFile {
    public static final int HEADER_SIZE = 44;

    private String path;
    private int sampleRate = 44100;
    private int channels = 2;
    private int bitsPerSample = 16;
    private long dataOffset = HEADER_SIZE;
    private long dataSize;

    public static WavFile fromFile(File file) throws IOException {
        WavFile wav = new WavFile();
        wav.path = file.getAbsolutePath();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                throw new IOException("not a WAV file: " + file);
            }
            byte[] chunk = new byte[8];
            while (in.read(chunk) == 8) {
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[(int) size];
                    in.readFully(fmt);
                    ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    wav.channels = b.getShort(2);
                    wav.sampleRate = b.getInt(4);
                    wav.bitsPerSample = b.getShort(14);
                } else if (id.equals("data")) {
                    wav.dataOffset = in.getFilePointer();
                    wav.dataSize = Math.min(size, in.length() - wav.dataOffset);
                    return wav;
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
        }
        throw new IOException("no data chunk: " + file);
    }

    /** Writes the 44-byte header for dataSize bytes of this file's format. */
    static void writeHeader(RandomAccessFile out, int sampleRate, int channels, int bitsPerSample, long dataSize) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes("US-ASCII")).putInt((int) (36 + dataSize)).put("WAVE".getBytes("US-ASCII"));
        b.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * bitsPerSample / 8)
                .putShort((short) (channels * bitsPerSample / 8)).putShort((short) bitsPerSample);
        b.put("data".getBytes("US-ASCII")).putInt((int) dataSize);
        out.seek(0);
        out.write(b.array());
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public long getDataOffset() {
        return dataOffset;
    }

    public long getDataSize() {
        return dataSize;
    }
}
