/*
 * Reads and writes one FlatBuffers table of app data: version, name, size, a vector of category
 * tables and four inline FbStatsTable structs. Readers position the object with getRootAsAppTable
 * or assign, then read fields lazily from the shared ByteBuffer; each getter looks up its slot in
 * the vtable and returns 0 or null when the field is absent. Writers create strings and vectors
 * first, then call startAppTable, the add methods, endAppTable and a finish method.
 */
package ads.impl.base;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FbAppTable extends Table {
    public static FbAppTable getRootAsAppTable(ByteBuffer _bb) { return getRootAsAppTable(_bb, new FbAppTable()); }
    public static FbAppTable getRootAsAppTable(ByteBuffer _bb, FbAppTable obj) {
         // Switches the buffer to little-endian, then adds the 4-byte root offset found at the
         // current position to that position to find the table. A size-prefixed buffer needs its
         // 4-byte prefix skipped first.
         _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
    public void init(int _i, ByteBuffer _bb) {
         __reset(_i, _bb); }
    public FbAppTable assign(int _i, ByteBuffer _bb) {
         init(_i, _bb);
         return this;
     }
    public long getVersion() {
         // Each vtable offset is 4 + 2 × slot: version is slot 0 at 4, and cover is slot 7 at 18.
         int o = __offset(4);
         // Stored as a signed int and widened without sign, so a stored -1 reads as 4294967295.
         return o != 0 ? (long)bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L;
     }
    public String getName() {
         int o = __offset(6);
         return o != 0 ? __string(o + bb_pos) : null;
     }

    public ByteBuffer getNameAsByteBuffer() {return __vector_as_bytebuffer(6, 1); }

    public ByteBuffer getNameInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 6, 1); }
    public long getSize() { int o = __offset(8); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
    public FbCategoryTable getItems(int j) { return getItem(new FbCategoryTable(), j); }
    /**
     * Each element is a 4-byte offset followed through __indirect(). j must be below
     * getItemsLength().
     */
    public FbCategoryTable getItem(FbCategoryTable obj, int j) { int o = __offset(10); return o != 0 ? obj.assign(__indirect(__vector(o) + j * 4), bb) : null; }
    public int getItemsLength() { int o = __offset(10); return o != 0 ? __vector_len(o) : 0; }
    public FbStatsTable getIcon() { return getIcon(new FbStatsTable()); }
    /**
     * Struct fields are stored inline, so the struct starts at o + bb_pos with no indirection. Null
     * when absent.
     */
    public FbStatsTable getIcon(FbStatsTable obj) { int o = __offset(12); return o != 0 ? obj.assign(o + bb_pos, bb) : null; }
    public FbStatsTable getBanner() { return getBanner(new FbStatsTable()); }
    public FbStatsTable getBanner(FbStatsTable obj) { int o = __offset(14); return o != 0 ? obj.assign(o + bb_pos, bb) : null; }
    public FbStatsTable getScreenshot() { return getScreenshot(new FbStatsTable()); }
    public FbStatsTable getScreenshot(FbStatsTable obj) { int o = __offset(16); return o != 0 ? obj.assign(o + bb_pos, bb) : null; }
    public FbStatsTable getCover() { return getCover(new FbStatsTable()); }
    public FbStatsTable getCover(FbStatsTable obj) { int o = __offset(18); return o != 0 ? obj.assign(o + bb_pos, bb) : null; }

    /**
     * 8 slots, matching the eight add methods below.
     */
    public static void startAppTable(FlatBufferBuilder builder) { builder.startTable(8); }
    /**
     * Only the low 32 bits are written. As with the other add calls, a value equal to the default
     * (0) is left out of the buffer unless the builder forces defaults.
     */
    public static void addVersion(FlatBufferBuilder builder, long version) { builder.addInt(0, (int)(version & 0xFFFFFFFFL), 0); }
    public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(1, nameOffset, 0); }
    public static void addSize(FlatBufferBuilder builder, long size) { builder.addLong(2, size, 0L); }
    public static void addItems(FlatBufferBuilder builder, int itemsOffset) { builder.addOffset(3, itemsOffset, 0); }
    /**
     * The builder writes back to front, so offsets are added from last to first to keep data[0] as
     * element 0.
     */
    public static int createItemsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
    public static void startItemsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
    /**
     * Structs are written inline: the offset passed here must be the one FbStatsTable.createStats
     * has just returned inside the open table.
     */
    public static void addIcon(FlatBufferBuilder builder, int iconOffset) { builder.addStruct(4, iconOffset, 0); }
    public static void addBanner(FlatBufferBuilder builder, int bannerOffset) { builder.addStruct(5, bannerOffset, 0); }
    public static void addScreenshot(FlatBufferBuilder builder, int screenshotOffset) { builder.addStruct(6, screenshotOffset, 0); }
    public static void addCover(FlatBufferBuilder builder, int coverOffset) { builder.addStruct(7, coverOffset, 0); }
    public static int endAppTable(FlatBufferBuilder builder) {
        int o = builder.endTable();
        return o;
    }
    public static void finishAppTableBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
    public static void finishSizePrefixedAppTableBuffer(FlatBufferBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
};
