/*
 * Reads 16-bit WAV audio through a RandomAccessFile. open walks the RIFF chunks for the format
 * fields and the start of the samples, leaves the pointer at the first sample and returns the
 * duration in milliseconds. read streams raw bytes from the pointer, and seek and getPosition
 * convert between milliseconds and byte offsets from dataOffset. read yields -1 until the header
 * has been accepted.
 */
package com.zalsaza.audio;

import java.io.IOException;
import java.io.RandomAccessFile;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

public class WavFileReader extends AudioFileReader {
    private RandomAccessFile file;
    private long fileSize;
    private long dataSize;
    private int dataOffset;

    //header
    private long riffSize;
    private int channels;
    private int bitsPerSample;
    private int sampleRate;
    private int frameSize;
    private boolean headerValid;

    @Override
    public long open(String fname) {
        try {
            file = new RandomAccessFile(fname, "r");
            fileSize = file.length();
            if (parseHeader()) {
                // Bytes per second are sampleRate * channels * 2, two bytes per 16-bit sample; at
                // 44100 Hz stereo that is 176400, so 1764000 data bytes give 10000.
                return dataSize * 1000 / (sampleRate * channels * 2);
            }
        } catch (Exception e) {
            Logger.d("WavFileReader", e.toString());
            return 0;
        }

        return 0;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public void close() {
        super.close();

        try {
            if (file != null) {
                file.close();
            }
        }  catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getPosition() {
        try {
            // While the pointer is still inside the header this is negative and 0 is returned;
            // 264600 bytes past dataOffset at 44100 Hz stereo gives 264600 * 1000 / 176400 = 1500.
            long dataPos = file.getFilePointer() - dataOffset;
            if (dataPos >= 0) {
                // in ms, as open() answers and seek() takes
                return dataPos * 1000 / (sampleRate * frameSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected int read(byte[] buf, int size) {
        // Until parseHeader has accepted the file, -1 is returned without touching it, so callers
        // see end of data.
        if (!headerValid)
            return -1;

        try {
            return file.read(buf, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (IndexOutOfBoundsException ie) {
            ie.printStackTrace();
        }

        return -1;
    }

    @Override
    public void seek(long pos) {
        try {
            // Failures in the base seek are only printed, so the file pointer is still moved.
            super.seek(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // byte offset of the position in ms, aligned to a whole frame
        pos = sampleRate * channels * 2 * pos / 1000 / frameSize * frameSize + dataOffset;
        // At 44100 Hz stereo, 1500 gives 264600 bytes, already a multiple of frameSize 4, plus
        // dataOffset; a target past the end leaves the pointer unchanged.
        if (pos > fileSize)
            return;

        try {
            if (file != null) {
                file.seek(pos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // little-endian
    private static long readInt32(byte[] buf, int pos) {
        long v = (buf[pos] & 0xFF) |
                ((buf[pos + 1] & 0xFF) << 8) |
                ((buf[pos + 2] & 0xFF) << 16) |
                ((buf[pos + 3] & 0xFF) << 24);
        return v;
    }

    private static short readInt16(byte[] buf, int pos) {
        short v = (short)((buf[pos] & 0xFF) |
                ((buf[pos + 1] & 0xFF) << 8));
        return v;
    }

    private void parseFmtChunk(byte[] buf, int pos, int len) {
        // Offsets follow the WAV fmt layout: channel count at 2, sample rate at 4 to 7, bits per
        // sample at 14; only the low byte of each 16-bit field is read.
        channels = buf[pos + 2];
        sampleRate = (int)readInt32(buf, pos + 4);
        bitsPerSample = buf[pos + 2 + 12];
    }

    private boolean parseHeader() throws IOException {
        byte[] buf = new byte[8];
        headerValid = false;
        boolean parseSuc = false;
        boolean dataOK = false;
        // Runs at most once because every path through the body ends in break; it acts as an if
        // that also checks the RIFF tag.
        while (file.read(buf, 0, 4) == 4 && (new String(buf, 0, 4)).equals("RIFF") && file.read(buf, 0, 4) == 4) {
            //totalsize
            riffSize = readInt32(buf, 0);

            if (!(file.read(buf, 0, 4) == 4 && (new String(buf, 0, 4)).equals("WAVE"))) {
                break;
            }

            while (file.read(buf, 0, 4) == 4) {
                String id = new String(buf, 0, 4);
                if (file.read(buf, 0, 4) == 4) {
                    long chunkSize = readInt32(buf, 0);

                    if (id.equals("data")) {
                        dataSize = chunkSize;
                        // The pointer now sits just after the data chunk header, so a successful
                        // open leaves the file at the first sample.
                        dataOffset = (int)file.getFilePointer();

                        // the data chunk is taken to run to the end of the file
                        dataSize = fileSize - dataOffset;
                        dataOK = true;
                        break;
                    } else if (chunkSize <= fileSize) {
                        if (id.equals("fmt ")) {
                            byte[] fmtBuf = new byte[(int)chunkSize];
                            if (file.read(fmtBuf) != fmtBuf.length)
                                break;

                            parseFmtChunk(fmtBuf, 0, fmtBuf.length);
                        } else {
                            // an odd-sized chunk is followed by a pad byte
                            file.skipBytes((int)(chunkSize + (chunkSize & 1)));
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            // Set even when the chunk walk stopped early; dataOK separately records whether sample
            // data was found.
            parseSuc = true;
            break;
        }

        // Only 16-bit samples pass, so frameSize is channels * 2, e.g. 4 for stereo.
        if (parseSuc && dataOK && channels > 0 && bitsPerSample == 16 && sampleRate > 0 && dataSize > 0) {
            frameSize = channels * bitsPerSample / 8;
            headerValid = true;
            return true;
        }
        return false;
    }
}
