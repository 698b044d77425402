package com.zalsaza.svplayer;

import java.nio.ByteBuffer;

/**
 * The codec's input buffers as they were when this was made; make a new one after the codec
 * reports its buffers changed.
 */
public class CodecBufferCompatWrapper {
    private final ByteBuffer[] inputBuffers;

    public CodecBufferCompatWrapper(ICodec codec) {
        inputBuffers = codec.getInputBuffers();
    }

    public ByteBuffer getInputBuffer(int index) {
        ByteBuffer buffer = inputBuffers[index];
        buffer.clear();
        return buffer;
    }
}
