/*
 * Maps a single long format flag to a small int code through a chain of exact equality checks,
 * returning a fallback code for anything unmatched.
 */
package ads.impl.base;

public class PixelFormatCodes {
    /**
     * The parameter is long because one flag, 1099511627776L, exceeds int range. Each flag is
     * compared whole, so a value with several bits set, such as 512 | 1024 = 1536, matches no
     * branch and yields CODE_AUTO (36).
     */
    public static int flagToCode(long flag) {
        if (flag == 512L)
            return CODE_RGBA;
        else if  (flag == 1024L)
            return CODE_BGR;
        else if  (flag == 262144L)
            return CODE_I420;
        else if  (flag == 4194304L)
            return CODE_NV12;
        else if  (flag == 131072L)
            return CODE_NV21;
        else if  (flag == 4096L)
            return CODE_NV61;
        else if  (flag == 2048L)
            return CODE_BGRA;
        else if  (flag == 32768L)
            return CODE_I444;
        else if  (flag == 1099511627776L)
            return CODE_I420_NV12;
        else if  (flag == 8388608L)
            return CODE_RGB;
        else if  (flag == 16384L)
            return CODE_NV16;
        else if  (flag == 2097152L)
            return CODE_YUV420;
        else if  (flag == 8192L)
            return CODE_YCbCr420;
        else if  (flag == 1048576L)
            return CODE_YCrCb420;
        else
            return CODE_AUTO;
    }

    // Returned when no known flag matches.
    static private final int CODE_AUTO = 36;
    /**
     * Together with CODE_AUTO these codes run consecutively from 36 to 50, one per recognized
     * flag.
     */
    static private final int CODE_BGR = 37;
    static private final int CODE_BGRA = 38;
    static private final int CODE_I420 = 39;
    static private final int CODE_I420_NV12 = 40;
    static private final int CODE_I444 = 41;
    static private final int CODE_NV12 = 42;
    static private final int CODE_NV16 = 43;
    static private final int CODE_NV21 = 44;
    static private final int CODE_NV61 = 45;
    static private final int CODE_RGB = 46;
    static private final int CODE_RGBA = 47;
    static private final int CODE_YCbCr420 = 48;
    static private final int CODE_YCrCb420 = 49;
    static private final int CODE_YUV420 = 50;
}
