/*
 * Option names, indexed from DEFAULT_OPTION_ID.
 */
package ads.impl.base;

public final class ProcessorOptions {

    private ProcessorOptions() {}

    public static final int DEFAULT_OPTION_ID = 1;

    public static final String[] OPTION_NAMES = {
        "USE_NO_ARG_CONSTRUCTOR"
    };

    /**
     * Index 1 gives "USE_NO_ARG_CONSTRUCTOR"; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getOptionName(int index) {
        return OPTION_NAMES[index - DEFAULT_OPTION_ID];
    }
}
