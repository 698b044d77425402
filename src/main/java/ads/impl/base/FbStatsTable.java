/*
 * Reads and writes a 16-byte, 8-aligned FlatBuffers struct: an unsigned 32-bit word at offset 0, 4
 * padding bytes, then a long at offset 8.
 */
package ads.impl.base;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;
import java.nio.ByteBuffer;

public final class FbStatsTable extends Struct {

    public void init(int i, ByteBuffer bb) {
        __reset(i, bb);
    }

    public FbStatsTable assign(int i, ByteBuffer bb) {
        this.init(i, bb);
        return this;
    }

    public long getLowWord() {
        return (long) bb.getInt(bb_pos + 0) & 0xFFFFFFFFL;
    }

    public long getTimestamp() {
        return bb.getLong(bb_pos + 8);
    }

    public static int createStats(FlatBufferBuilder builder, long low_word, long timestamp) {
        // Written back to front: align, then the long, the padding and the int, so the int lands
        // at offset 0. Only the low 32 bits of low_word survive the cast.
        builder.prep(8, 16);
        builder.putLong(timestamp);
        builder.pad(4);
        builder.putInt((int)low_word);
        return builder.offset();
    }
}
