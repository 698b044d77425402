package ads.impl.base;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Table reader and builder in FlatBuffers layout. Field n sits at vtable offset 4 + 2n, so slot 3
 * (items) is read at 10; each getter and its add method must keep this pairing.
 */
public final class FbAppTable extends FbTable {
    public static FbAppTable getRootAsAppTable(ByteBuffer _bb) { return getRootAsAppTable(_bb, new FbAppTable()); }
    public static FbAppTable getRootAsAppTable(ByteBuffer _bb, FbAppTable obj) {
         // Sets the passed buffer to little-endian, then follows the root offset stored at the
         // buffer's current position.
         _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
    public void init(int _i, ByteBuffer _bb) {
         bbPos = _i; bb = _bb; }
    public FbAppTable assign(int _i, ByteBuffer _bb) {
         init(_i, _bb);
         return this;
     }
    public long getVersion() {
         int o = fieldOffset(4);
         // An absent field reads as 0, the same as the default passed by addVersion. The value is
         // unsigned 32-bit.
         return o != 0 ? (long)bb.getInt(o + bbPos) & 0xFFFFFFFFL : 0L;
     }
    public String getName() {
         int o = fieldOffset(6);
         // Null when the field is absent.
         return o != 0 ? readString(o + bbPos) : null;
     }

    public ByteBuffer getNameAsByteBuffer() {return vectorAsByteBuffer(6, 1); }

    public ByteBuffer getNameInByteBuffer(ByteBuffer _bb) { return vectorInByteBuffer(_bb, 6, 1); }
    public long getSize() { int o = fieldOffset(8); return o != 0 ? bb.getLong(o + bbPos) : 0L; }
    public FbCategoryTable getItems(int j) { return getItem(new FbCategoryTable(), j); }
    /**
     * Each element is a 4-byte offset followed through indirect(). j must be below
     * getItemsLength().
     */
    public FbCategoryTable getItem(FbCategoryTable obj, int j) { int o = fieldOffset(10); return o != 0 ? obj.assign(indirect(vectorStart(o) + j * 4), bb) : null; }
    public int getItemsLength() { int o = fieldOffset(10); return o != 0 ? vectorLength(o) : 0; }
    public FbStatsTable getIcon() { return getIcon(new FbStatsTable()); }
    /**
     * Struct fields are stored inline, so the struct starts at o + bbPos with no indirection. Null
     * when absent.
     */
    public FbStatsTable getIcon(FbStatsTable obj) { int o = fieldOffset(12); return o != 0 ? obj.assign(o + bbPos, bb) : null; }
    public FbStatsTable getBanner() { return getBanner(new FbStatsTable()); }
    public FbStatsTable getBanner(FbStatsTable obj) { int o = fieldOffset(14); return o != 0 ? obj.assign(o + bbPos, bb) : null; }
    public FbStatsTable getScreenshot() { return getScreenshot(new FbStatsTable()); }
    public FbStatsTable getScreenshot(FbStatsTable obj) { int o = fieldOffset(16); return o != 0 ? obj.assign(o + bbPos, bb) : null; }
    public FbStatsTable getCover() { return getCover(new FbStatsTable()); }
    public FbStatsTable getCover(FbStatsTable obj) { int o = fieldOffset(18); return o != 0 ? obj.assign(o + bbPos, bb) : null; }

    /**
     * Eight field slots. Strings, vectors and nested tables must be built before this call,
     * because only their offsets are added.
     */
    public static void startAppTable(FbBuilder builder) { builder.startTable(8); }
    /**
     * Only the low 32 bits are kept.
     */
    public static void addVersion(FbBuilder builder, long version) { builder.addIntField(0, (int)(version & 0xFFFFFFFFL), 0); }
    public static void addName(FbBuilder builder, int nameOffset) { builder.addOffsetField(1, nameOffset, 0); }
    public static void addSize(FbBuilder builder, long size) { builder.addLongField(2, size, 0L); }
    public static void addItems(FbBuilder builder, int itemsOffset) { builder.addOffsetField(3, itemsOffset, 0); }
    /**
     * Offsets are added last to first because the builder grows backwards, which leaves data[0] as
     * element 0.
     */
    public static int createItemsVector(FbBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
    public static void startItemsVector(FbBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }
    public static void addIcon(FbBuilder builder, int iconOffset) { builder.addStructField(4, iconOffset, 0); }
    public static void addBanner(FbBuilder builder, int bannerOffset) { builder.addStructField(5, bannerOffset, 0); }
    public static void addScreenshot(FbBuilder builder, int screenshotOffset) { builder.addStructField(6, screenshotOffset, 0); }
    public static void addCover(FbBuilder builder, int coverOffset) { builder.addStructField(7, coverOffset, 0); }
    public static int endAppTable(FbBuilder builder) {
        int o = builder.endTable();
        return o;
    }
    public static void finishAppTableBuffer(FbBuilder builder, int offset) { builder.finish(offset); }
    /**
     * A reader must skip the size prefix first, because getRootAsAppTable reads the root offset at
     * the buffer's position.
     */
    public static void finishSizePrefixedAppTableBuffer(FbBuilder builder, int offset) { builder.finishSizePrefixed(offset); }
};
