/*
 * Declares the Java side of a native image-filter library: a static initializer loads the JNI
 * library, and most native static methods take an int context, as returned by createContext, as
 * their first argument. Results can come back through one process-wide callback slot that
 * setCallback fills and dispatchResult reads. The nested classes are plain data holders passed
 * across the native boundary: FilterParams to the apply methods, ParamBase subclasses to
 * setGameData, and ColorValue to the callback.
 */
package com.elbedex;

public class ElbeDexApi {
    /**
     * Plain int codes grouped by name prefix; nothing in this class reads them, so they serve only
     * as named values for callers.
     */
    public static final int CONFIG_KEY_A = 18;
    public static final int CONFIG_KEY_B = 21;
    public static final int CONFIG_KEY_C = 24;
    public static final int MODE_D = 0;
    public static final int MODE_E = 1;
    public static final int MODE_F = 2;
    public static final int MODE_G = 3;
    public static final int MODE_H = 4;
    public static final int MODE_I = 5;
    public static final int MODE_J = 6;
    public static final int MODE_K = 7;
    public static final int MODE_L = 8;
    public static final int LEVEL_M = 0;
    public static final int LEVEL_N = 1;
    public static final int LEVEL_O = 2;
    public static final int LEVEL_P = 3;
    public static final int LEVEL_Q = 4;
    public static final int LEVEL_R = 5;
    public static final int LEVEL_S = 6;
    public static final int LEVEL_T = 7;
    public static final int FLAG_U = 0;
    public static final int FLAG_V = 1;
    /**
     * Single process-wide listener slot shared by setCallback, clearCallback and dispatchResult;
     * registering a new listener replaces the previous one.
     */
    private static FilterCallback callback;
    /**
     * Consecutive indices 0 through 13; like the other code groups, none is referenced inside this
     * class.
     */
    public static final int PARAM_INDEX_0 = 0;
    public static final int PARAM_INDEX_1 = 1;
    public static final int PARAM_INDEX_2 = 2;
    public static final int PARAM_INDEX_3 = 3;
    public static final int PARAM_INDEX_4 = 4;
    public static final int PARAM_INDEX_5 = 5;
    public static final int PARAM_INDEX_6 = 6;
    public static final int PARAM_INDEX_7 = 7;
    public static final int PARAM_INDEX_8 = 8;
    public static final int PARAM_INDEX_9 = 9;
    public static final int PARAM_INDEX_10 = 10;
    public static final int PARAM_INDEX_11 = 11;
    public static final int PARAM_INDEX_12 = 12;
    public static final int PARAM_INDEX_13 = 13;
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int VALUE_0 = 0;
    public static final int VALUE_5 = 5;
    public static final int VALUE_8 = 8;
    public static final int VALUE_12 = 12;
    public static final int VALUE_15 = 15;

    static {
        // Runs once when the class is first initialized; a missing library is only logged, so the
        // class still loads, and each native method then throws UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("orangefilterjni");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * The natives below share one shape: the apply methods take width, height, rotation, two flip
     * values and a timestamp, and several of them also take a FilterParams holder.
     */
    public static native int createContext();

    public static native int destroyContext(int context);

    public static native int setConfigInt(int context, int key, int value);

    public static native int setConfigBool(int context, int key, boolean value);

    /**
     * The only native call here without a context argument: it works on two caller-supplied byte
     * arrays and their source and target sizes.
     */
    public static native int nv12DownSample(byte[] src, byte[] dst, int srcWidth, int srcHeight, int dstWidth, int dstHeight);

    public static native int saveTexture(int context, int texture, int width, int height, int format, String path);

    public static native int applyBeautyRGB(int context, int inputTexture, int outputTexture, int width, int height, int rotation, int flip, int flip2, int timestamp);

    public static native int setLookupTable(int context, String path);

    public static native int setLookupTableIntensity(int context, float intensity);

    public static native int applyLookupTableRGB(int context, int inputTexture, int outputTexture, int width, int height, int rotation, int flip, int flip2, int timestamp);

    /**
     * Effects, AR gifts, locking, locked and searching effects each come as a pair of loaders, one
     * from a file path and one from a key and string value, next to their own apply call.
     */
    public static native int updateEffectFromFile(int context, String path, String key);

    public static native int updateEffectFromData(int context, String key, String value);

    public static native int applyEffectRGB(int context, int inputTexture, int outputTexture, int width, int height, int rotation, int flip, int flip2, int timestamp, FilterParams params);

    public static native int restartEffectAnimation(int context);

    public static native int getCurrentEffectVersion(int context);

    public static native float getFaceLiftingValue(int context, int key);

    public static native int setFaceLiftingValue(int context, int key, float value);

    public static native int applyFaceLiftingRGB(int context, int inputTexture, int outputTexture, int width, int height, int rotation, int flip, int flip2, int timestamp, FilterParams params);

    public static native float getThinFaceValue(int context);

    public static native int setThinFaceValue(int context, float value);

    public static native int applyThinFaceRGB(int context, int inputTexture, int outputTexture, int width, int height, int rotation, int flip, int flip2, int timestamp, FilterParams params);

    public static native int updateArGiftFromFile(int context, String path, String key);

    public static native int updateArGiftFromData(int context, String key, String value);

    public static native int applyArGiftRGB(int context, int inputTexture, int outputTexture, int width, int height, int rotation, int flip, int flip2, int timestamp, FilterParams params);

    public static native int restartArGiftAnimation(int context);

    public static native int updateLockingEffectFromFile(int context, String path, String key);

    public static native int updateLockingEffectFromData(int context, String key, String value);

    public static native int applyLockingEffectRGB(int context, int inputTexture, int outputTexture, int width, int height, int rotation, int flip, int flip2, int timestamp, FilterParams params);

    public static native int restartLockingAnimation(int context);

    public static native int updateLockedEffectFromFile(int context, String path, String key);

    public static native int updateLockedEffectFromData(int context, String key, String value);

    public static native int applyLockedEffectRGB(int context, int inputTexture, int outputTexture, int width, int height, int rotation, int flip, int flip2, int timestamp, FilterParams params);

    public static native int updateSearchingEffectFromFile(int context, String path, String key);

    public static native int updateSearchingEffectFromData(int context, String key, String value);

    public static native int applySearchingEffectRGB(int context, int inputTexture, int outputTexture, int width, int height, int rotation, int flip, int flip2, int timestamp, FilterParams params);

    /**
     * Game calls take a second int handle beside the context; setGameData receives a ParamBase
     * subclass such as RangeParam.
     */
    public static native int createGameFromFile(int context, String path, String key);

    public static native int destroyGame(int context, int gameHandle);

    public static native int setGameData(int context, int gameHandle, ParamBase params);

    public static native int pauseGame(int context, int gameHandle);

    public static native int startGame(int context, int gameHandle);

    public static native int resumeGame(int context, int gameHandle);

    public static native int stopGame(int context, int gameHandle);

    /**
     * Unlike the other apply methods, this one places the game handle between the timestamp and
     * the params holder.
     */
    public static native int applyGameRGBA(int context, int inputTexture, int outputTexture, int width, int height, int rotation, int flip, int flip2, int timestamp, int gameHandle, FilterParams params);

    public static native int applyCopyRGB(int context, int inputTexture, int outputTexture, int width, int height, int rotation, int flip, int flip2, int timestamp);

    public static native float getEffectParam(int context, int key);

    public static native int setEffectParam(int context, int key, float value);

    public static native float getBeautyParamFromIndex(int context, int key);

    public static native int setBeautyParamFromIndex(int context, int key, float value);

    public static native int remove3dArNode(int context, int nodeHandle, int value);

    public static native int set3dArData(int context, int contextHandle, String key, String value);

    public static native int setRadom3dArNode(int context, int nameNode);

    public static native int apply3dArFilterRGB(int context, int inputTexture, int outputTexture, int width, int height, int rotation, int flip, int flip2, int timestamp, FilterParams params);

    /**
     * Overwrites the shared slot without checking for an existing listener.
     */
    public static void setCallback(FilterCallback newCallback) {
        callback = newCallback;
    }

    /**
     * Empties the slot whatever callback is passed; the argument is not compared with the
     * registered one.
     */
    public static void clearCallback(FilterCallback oldCallback) {
        callback = null;
    }

    public static void dispatchResult(int event, ColorValue value) {
        // The field is read into a local once, so a clear between the null check and the call
        // cannot turn it into a null dereference; with no listener the event is simply dropped.
        FilterCallback current = callback;
        if (current != null) {
            current.onResult(event, value);
        }
    }

    /**
     * Receives the event code and ColorValue exactly as dispatchResult was given them.
     */
    public interface FilterCallback {
        void onResult(int event, ColorValue colorValue);
    }

    /**
     * Three public int channels with no range check; the caller decides the scale.
     */
    public static class ColorValue {
        public int blue;
        public int green;
        public int red;
    }

    /**
     * Package-private base whose type field tags the concrete subclass; this is the form
     * setGameData accepts.
     */
    static abstract class ParamBase {
        public int type;
    }

    public static class RangeParam extends ParamBase {
        public int max;
        public int min;

        /**
         * Tags itself with type 1, the same value as TYPE_1; min and max stay 0 until set.
         */
        public RangeParam() {
            this.type = 1;
        }
    }

    /**
     * Mutable holder for the apply methods; matrix and offset are allocated at lengths 16 and 2 on
     * construction, while points stays null and count stays 0 until the caller sets them.
     */
    public static class FilterParams {
        public int count;
        public boolean flipped;
        public boolean mirrored;
        public ControlPoint[] points;
        public float[] matrix = new float[16];
        public float[] offset = new float[2];
    }

    /**
     * coords is not allocated here and stays null until assigned.
     */
    public static class ControlPoint {
        public float[] coords;
        public float weight;
    }
}
