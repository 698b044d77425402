package ads.impl.base;

public class FlagSet {

    public static final int FLAG_1 = 0x01;
    public static final int FLAG_2 = 0x02;
    public static final int FLAG_4 = 0x04;
    public static final int FLAG_8 = 0x08;
    public static final int FLAG_16 = 0x10;

    private int flags = defaultFlags();

    public FlagSet() {
    }

    public FlagSet(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    /**
     * True only when every bit of flag is set: with the default 0x03, hasFlag(0x03) is true and
     * hasFlag(0x05) false. A zero flag is always true.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    /**
     * FLAG_1 | FLAG_2 gives 0x03, the value the no-argument constructor keeps.
     */
    public static int defaultFlags() {
        return FLAG_1 | FLAG_2;
    }
}
