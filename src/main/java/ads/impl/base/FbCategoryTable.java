/*
 * FlatBuffers table for one category: an inline stats struct, a title, a vector of child tables, a
 * second inline struct, a vector of tag tables, a rank and a description. Getters read each slot
 * through the vtable and return 0 or null when it is absent. Indexed vector getters fill the
 * object passed in, so callers can reuse one object across a loop. Building follows the same order
 * as FbAppTable: strings and vectors, then startCategoryTable, the adds, and endCategoryTable,
 * whose offset can go into FbAppTable.createItemsVector.
 */
package ads.impl.base;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FbCategoryTable extends Table {
    public static FbCategoryTable getRootAsCategoryTable(ByteBuffer _bb) { return getRootAsCategoryTable(_bb, new FbCategoryTable()); }
    public static FbCategoryTable getRootAsCategoryTable(ByteBuffer _bb, FbCategoryTable obj) {
        // Forces little-endian order, then finds the root table by adding the 4-byte offset at the
        // buffer's position to that position.
        _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
    public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
    public FbCategoryTable assign(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

    public FbStatsTable getStats() { return getStats(new FbStatsTable()); }
    /**
     * Stats is an inline struct read at o + bb_pos; null when absent.
     */
    public FbStatsTable getStats(FbStatsTable obj) { int o = __offset(4); return o != 0 ? obj.assign(o + bb_pos, bb) : null; }
    /**
     * Slot 1, at vtable offset 6. The ByteBuffer variants here and for description expose the
     * string's raw UTF-8 bytes in place of a decoded String.
     */
    public String getTitle() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
    public ByteBuffer getTitleAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }
    public ByteBuffer getTitleInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 6, 1); }
    public FbChildTable getChildren(int j) { return getChild(new FbChildTable(), j); }
    /**
     * j must be below getChildrenLength(). Each element is a 4-byte offset followed through
     * __indirect().
     */
    public FbChildTable getChild(FbChildTable obj, int j) { int o = __offset(8); return o != 0 ? obj.assign(__indirect(__vector(o) + j * 4), bb) : null; }
    public int getChildrenLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }
    public FbStatsTable getExtra() { return getExtra(new FbStatsTable()); }
    public FbStatsTable getExtra(FbStatsTable obj) { int o = __offset(10); return o != 0 ? obj.assign(o + bb_pos, bb) : null; }
    public FbTagTable getTags(int j) { return getTag(new FbTagTable(), j); }
    /**
     * As with getChild, j must stay below getTagsLength().
     */
    public FbTagTable getTag(FbTagTable obj, int j) { int o = __offset(12); return o != 0 ? obj.assign(__indirect(__vector(o) + j * 4), bb) : null; }
    public int getTagsLength() { int o = __offset(12); return o != 0 ? __vector_len(o) : 0; }

    /**
     * Slot 5 holds an unsigned 32-bit value: a stored int of -2 reads as 4294967294.
     */
    public long getRank() { int o = __offset(14); return o != 0 ? (long)bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }
    public String getDescription() { int o = __offset(16); return o != 0 ? __string(o + bb_pos) : null; }
    public ByteBuffer getDescriptionAsByteBuffer() { return __vector_as_bytebuffer(16, 1); }
    public ByteBuffer getDescriptionInByteBuffer(ByteBuffer _bb) { return __vector_in_bytebuffer(_bb, 16, 1); }

    /**
     * 7 slots, indexes 0 to 6, as used by the add methods.
     */
    public static void startCategoryTable(FlatBufferBuilder builder) { builder.startTable(7); }
    public static void addStats(FlatBufferBuilder builder, int statsOffset) { builder.addStruct(0, statsOffset, 0); }
    public static void addTitle(FlatBufferBuilder builder, int titleOffset) { builder.addOffset(1, titleOffset, 0); }
    public static void addChildren(FlatBufferBuilder builder, int childrenOffset) { builder.addOffset(2, childrenOffset, 0); }
    /**
     * Offsets go in from last to first because the builder fills from the end, which leaves
     * data[0] as element 0; createTagsVector does the same.
     */
    public static int createChildrenVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
    public static void startChildrenVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
    /**
     * As with addStats, the struct must be created with FbStatsTable.createStats immediately
     * before this call, inside the open table.
     */
    public static void addExtra(FlatBufferBuilder builder, int extraOffset) { builder.addStruct(3, extraOffset, 0); }
    public static void addTags(FlatBufferBuilder builder, int tagsOffset) { builder.addOffset(4, tagsOffset, 0); }
    public static int createTagsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
    public static void startTagsVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }

    /**
     * Keeps only the low 32 bits of rank; the default 0 is omitted.
     */
    public static void addRank(FlatBufferBuilder builder, long rank) { builder.addInt(5, (int)(rank & 0xFFFFFFFFL), 0); }
    public static void addDescription(FlatBufferBuilder builder, int descriptionOffset) { builder.addOffset(6, descriptionOffset, 0); }
    public static int endCategoryTable(FlatBufferBuilder builder) {
        int o = builder.endTable();
        return o;
    }
}
