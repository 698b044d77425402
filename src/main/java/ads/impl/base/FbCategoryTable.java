package ads.impl.base;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Table reader and builder in FlatBuffers layout with seven slots: stats 0, title 1, children 2,
 * extra 3, tags 4, rank 5, description 6. They are read at vtable offsets 4 to 16 in steps of 2.
 */
public final class FbCategoryTable extends FbTable {
    public static FbCategoryTable getRootAsCategoryTable(ByteBuffer _bb) { return getRootAsCategoryTable(_bb, new FbCategoryTable()); }
    public static FbCategoryTable getRootAsCategoryTable(ByteBuffer _bb, FbCategoryTable obj) {
        // Sets the passed buffer to little-endian and follows the root offset at its current
        // position.
        _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
    public void init(int _i, ByteBuffer _bb) { bbPos = _i; bb = _bb; }
    public FbCategoryTable assign(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

    public FbStatsTable getStats() { return getStats(new FbStatsTable()); }
    /**
     * Stats is an inline struct read at o + bbPos; null when absent.
     */
    public FbStatsTable getStats(FbStatsTable obj) { int o = fieldOffset(4); return o != 0 ? obj.assign(o + bbPos, bb) : null; }
    public String getTitle() { int o = fieldOffset(6); return o != 0 ? readString(o + bbPos) : null; }
    public ByteBuffer getTitleAsByteBuffer() { return vectorAsByteBuffer(6, 1); }
    public ByteBuffer getTitleInByteBuffer(ByteBuffer _bb) { return vectorInByteBuffer(_bb, 6, 1); }
    public FbChildTable getChildren(int j) { return getChild(new FbChildTable(), j); }
    /**
     * j must be below getChildrenLength(). Each element is a 4-byte offset followed through
     * indirect().
     */
    public FbChildTable getChild(FbChildTable obj, int j) { int o = fieldOffset(8); return o != 0 ? obj.assign(indirect(vectorStart(o) + j * 4), bb) : null; }
    public int getChildrenLength() { int o = fieldOffset(8); return o != 0 ? vectorLength(o) : 0; }
    public FbStatsTable getExtra() { return getExtra(new FbStatsTable()); }
    public FbStatsTable getExtra(FbStatsTable obj) { int o = fieldOffset(10); return o != 0 ? obj.assign(o + bbPos, bb) : null; }
    public FbTagTable getTags(int j) { return getTag(new FbTagTable(), j); }
    /**
     * Same rule as children, bounded by getTagsLength().
     */
    public FbTagTable getTag(FbTagTable obj, int j) { int o = fieldOffset(12); return o != 0 ? obj.assign(indirect(vectorStart(o) + j * 4), bb) : null; }
    public int getTagsLength() { int o = fieldOffset(12); return o != 0 ? vectorLength(o) : 0; }

    /**
     * Unsigned 32-bit; 0 when absent, matching the default in addRank.
     */
    public long getRank() { int o = fieldOffset(14); return o != 0 ? (long)bb.getInt(o + bbPos) & 0xFFFFFFFFL : 0L; }
    public String getDescription() { int o = fieldOffset(16); return o != 0 ? readString(o + bbPos) : null; }
    /**
     * An element size of 1 returns the raw bytes of the description.
     */
    public ByteBuffer getDescriptionAsByteBuffer() { return vectorAsByteBuffer(16, 1); }
    public ByteBuffer getDescriptionInByteBuffer(ByteBuffer _bb) { return vectorInByteBuffer(_bb, 16, 1); }

    /**
     * Strings, vectors and child tables must be built before this call, because only their offsets
     * are added.
     */
    public static void startCategoryTable(FbBuilder builder) { builder.startTable(7); }
    public static void addStats(FbBuilder builder, int statsOffset) { builder.addStructField(0, statsOffset, 0); }
    public static void addTitle(FbBuilder builder, int titleOffset) { builder.addOffsetField(1, titleOffset, 0); }
    public static void addChildren(FbBuilder builder, int childrenOffset) { builder.addOffsetField(2, childrenOffset, 0); }
    /**
     * Added in reverse because the builder grows backwards; data[0] ends up as element 0.
     */
    public static int createChildrenVector(FbBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
    public static void startChildrenVector(FbBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
    public static void addExtra(FbBuilder builder, int extraOffset) { builder.addStructField(3, extraOffset, 0); }
    public static void addTags(FbBuilder builder, int tagsOffset) { builder.addOffsetField(4, tagsOffset, 0); }
    public static int createTagsVector(FbBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
    public static void startTagsVector(FbBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }

    /**
     * Only the low 32 bits of rank are stored.
     */
    public static void addRank(FbBuilder builder, long rank) { builder.addIntField(5, (int)(rank & 0xFFFFFFFFL), 0); }
    public static void addDescription(FbBuilder builder, int descriptionOffset) { builder.addOffsetField(6, descriptionOffset, 0); }
    public static int endCategoryTable(FbBuilder builder) {
        int o = builder.endTable();
        return o;
    }
}
