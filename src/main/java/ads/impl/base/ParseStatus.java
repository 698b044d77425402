package ads.impl.base;

/**
 * States of a rule-file parse (RomInfoParser).
 */
public class ParseStatus {
    public static final int IDLE = 0;
    public static final int PARSING = 1;
    public static final int RELEASING = 2;
    public static final int SUCCESS = 3;
    public static final int FAILED = 4;
}
