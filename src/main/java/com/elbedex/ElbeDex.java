/*
 * Java face of the native library "orangefilterjni": a static initializer loads the library, and
 * static native methods cover contexts, filters, effects, games, avatars, AR cameras,
 * configuration and logging. Alongside them sit plain int constants, filter name strings and
 * public data classes that are passed to or returned from those natives. All callback state is
 * static and shared by the whole process: single-slot listeners for events, results, faces,
 * avatars, params and logs, plus maps keyed by message id, callback id or a "context:id" string.
 * Each dispatch or invoke method looks up the matching callback and calls it only when one is
 * present.
 */
package com.elbedex;

import android.content.res.AssetManager;
import android.util.Log;

import java.util.HashMap;

/**
 * Every member is static, so the class is used without instances and its listener slots and maps
 * are shared by all callers in the process.
 */
public class ElbeDex {
    /**
     * Because 0 << 4 is 0, OPTION_1 is 15. OPTION_2 to OPTION_6 are 16 plus a low part below 16,
     * so the | acts as addition: 18, 21, 24, 27 and 30.
     */
    public final static int OPTION_1 = (0 << 4) | 15;
    public final static int OPTION_2 = (1 << 4) | 2;
    public final static int OPTION_3 = (1 << 4) | 5;
    public final static int OPTION_4 = (1 << 4) | 8;
    public final static int OPTION_5 = (1 << 4) | 11;
    public final static int OPTION_6 = (1 << 4) | 14;
    /**
     * Each value is 4 * n + k with k below 4, so | adds k. OPTION_7 to OPTION_21 evaluate in order
     * to 0, 1, 6, 9, 12, 15, 18, 20, 21, 23, 26, 29, 32, 34 and 37, which rise strictly.
     */
    public final static int OPTION_7 = (0 << 2) | 0;
    public final static int OPTION_8 = (0 << 2) | 1;
    public final static int OPTION_9 = (1 << 2) | 2;
    public final static int OPTION_10 = (2 << 2) | 1;
    public final static int OPTION_11 = (3 << 2) | 0;
    public final static int OPTION_12 = (3 << 2) | 3;
    public final static int OPTION_13 = (4 << 2) | 2;
    public final static int OPTION_14 = (5 << 2) | 0;
    public final static int OPTION_15 = (5 << 2) | 1;
    public final static int OPTION_16 = (5 << 2) | 3;
    public final static int OPTION_17 = (6 << 2) | 2;
    public final static int OPTION_18 = (7 << 2) | 1;
    public final static int OPTION_19 = (8 << 2) | 0;
    public final static int OPTION_20 = (8 << 2) | 2;
    public final static int OPTION_21 = (9 << 2) | 1;
    /**
     * OPTION_22 to OPTION_26 evaluate to 0 through 4, and OPTION_27 to OPTION_29 evaluate to 0
     * through 2.
     */
    public final static int OPTION_22 = (0 << 1) | 0;
    public final static int OPTION_23 = (0 << 1) | 1;
    public final static int OPTION_24 = (1 << 1) | 0;
    public final static int OPTION_25 = (1 << 1) | 1;
    public final static int OPTION_26 = (2 << 1) | 0;
    public final static int OPTION_27 = (0 << 0) | 0;
    public final static int OPTION_28 = (0 << 0) | 1;
    public final static int OPTION_29 = (0 << 0) | 2;

    public final static String FILTER_COPY = "CopyFilter";
    public final static String FILTER_BEAUTY5 = "BeautyFilter5";
    public final static String FILTER_LOOKUP_TABLE = "LookUpTableFilter";
    public final static String FILTER_BASIC_THIN_FACE = "BasicThinFaceFilter";
    public final static String FILTER_FACE_LIFTING = "FaceLiftingFilter";
    public final static String FILTER_FACE_LIFTING_OPT = "FaceLiftingOptFilter";
    public final static String FILTER_AR_3D = "Ar3dfilter";

    /**
     * Each shift here is of 0 and adds nothing, so each value is the literal after |. OPTION_31 to
     * OPTION_43 are distinct single bits from 1 to 4096 that can be combined with | and tested
     * with &. OPTION_30 is 0.
     */
    public final static int OPTION_30 = (0 << 0) | 0;
    public final static int OPTION_31 = (0 << 0) | 1;
    public final static int OPTION_32 = (0 << 0) | 2;
    public final static int OPTION_33 = (0 << 0) | 4;
    public final static int OPTION_34 = (0 << 1) | 8;
    public final static int OPTION_35 = (0 << 1) | 16;
    public final static int OPTION_36 = (0 << 2) | 32;
    public final static int OPTION_37 = (0 << 0) | 64;
    public final static int OPTION_38 = (0 << 7) | 128;
    public final static int OPTION_39 = (0 << 5) | 256;
    public final static int OPTION_40 = (0 << 6) | 512;
    public final static int OPTION_41 = (0 << 3) | 1024;
    public final static int OPTION_42 = (0 << 0) | 2048;
    public final static int OPTION_43 = (0 << 0) | 4096;
    /**
     * As an int, 0xffffffff is -1 with all 32 bits set, so ANDing any mask from this group with it
     * leaves the mask unchanged.
     */
    public final static int OPTION_44 = (0 << 0) | 0xffffffff;

    /**
     * n | n is n and 6 | 7 is 7, so OPTION_45 to OPTION_52 evaluate to 0, 1, 5, 6, 7, 8, 9 and 10.
     */
    public final static int OPTION_45 = (0 << 0) | 0;
    public final static int OPTION_46 = (1 << 0) | 1;
    public final static int OPTION_47 = (5 << 0) | 5;
    public final static int OPTION_48 = (0 << 0) | 6;
    public final static int OPTION_49 = (6 << 0) | 7;
    public final static int OPTION_50 = (0 << 0) | 8;
    public final static int OPTION_51 = (0 << 0) | 9;
    public final static int OPTION_52 = (0 << 0) | 10;

    /**
     * OPTION_53 to OPTION_61 evaluate to 0 through 8 in order. 1 | 5 is 5 and 1 | 7 is 7 because
     * the low bit is already set.
     */
    public final static int OPTION_53 = (0 << 0) | 0;
    public final static int OPTION_54 = (0 << 0) | 1;
    public final static int OPTION_55 = (0 << 0) | 2;
    public final static int OPTION_56 = (0 << 0) | 3;
    public final static int OPTION_57 = (0 << 0) | 4;
    public final static int OPTION_58 = (1 << 0) | 5;
    public final static int OPTION_59 = (0 << 0) | 6;
    public final static int OPTION_60 = (1 << 0) | 7;
    public final static int OPTION_61 = (0 << 0) | 8;

    /**
     * OPTION_62 to OPTION_71 evaluate to 0 through 9. For example, 8 | 9 is binary 1000 | 1001,
     * which is 1001, so 9.
     */
    public final static int OPTION_62 = (0 << 0) | 0;
    public final static int OPTION_63 = (0 << 0) | 1;
    public final static int OPTION_64 = (0 << 0) | 2;
    public final static int OPTION_65 = (0 << 0) | 3;
    public final static int OPTION_66 = (0 << 0) | 4;
    public final static int OPTION_67 = (0 << 0) | 5;
    public final static int OPTION_68 = (6 << 0) | 6;
    public final static int OPTION_69 = (6 << 0) | 7;
    public final static int OPTION_70 = (0 << 0) | 8;
    public final static int OPTION_71 = (8 << 0) | 9;

    /**
     * OPTION_72 to OPTION_76 evaluate to 0, 1, 4, 5 and 6, since 1 | 5 is 5.
     */
    public final static int OPTION_72 = (0 << 0) | 0;
    public final static int OPTION_73 = (0 << 0) | 1;
    public final static int OPTION_74 = (0 << 0) | 4;
    public final static int OPTION_75 = (1 << 0) | 5;
    public final static int OPTION_76 = (0 << 0) | 6;

    /**
     * OPTION_77 to OPTION_80 evaluate to 0 through 3, and OPTION_81 and OPTION_82 evaluate to 0
     * and 1.
     */
    public final static int OPTION_77 = (0 << 0) | 0;
    public final static int OPTION_78 = (0 << 0) | 1;
    public final static int OPTION_79 = (0 << 0) | 2;
    public final static int OPTION_80 = (0 << 0) | 3;

    public final static int OPTION_81 = (0 << 0) | 0;
    public final static int OPTION_82 = (1 << 0) | 1;

    /**
     * OPTION_83 to OPTION_90 evaluate to 0 through 7.
     */
    public final static int OPTION_83 = (0 << 0) | 0;
    public final static int OPTION_84 = (0 << 0) | 1;
    public final static int OPTION_85 = (0 << 0) | 2;
    public final static int OPTION_86 = (0 << 0) | 3;
    public final static int OPTION_87 = (0 << 0) | 4;
    public final static int OPTION_88 = (0 << 0) | 5;
    public final static int OPTION_89 = (0 << 0) | 6;
    public final static int OPTION_90 = (0 << 0) | 7;

    /**
     * Single bits from 1 to 256 with no zero member, so an OR of them is nonzero exactly when at
     * least one flag is set.
     */
    public final static int OPTION_91 = (0 << 0) | 1;
    public final static int OPTION_92 = (0 << 0) | 2;
    public final static int OPTION_93 = (0 << 0) | 4;
    public final static int OPTION_94 = (0 << 0) | 8;
    public final static int OPTION_95 = (0 << 0) | 16;
    public final static int OPTION_96 = (0 << 0) | 32;
    public final static int OPTION_97 = (0 << 0) | 64;
    public final static int OPTION_98 = (0 << 0) | 128;
    public final static int OPTION_99 = (0 << 0) | 256;

    /**
     * OPTION_100 is 2 | 2, which is 2, the same value as OPTION_103. OPTION_101 to OPTION_107
     * evaluate to 0 through 6.
     */
    public final static int OPTION_100 = (2 << 0) | 2;
    public final static int OPTION_101 = (0 << 0) | 0;
    public final static int OPTION_102 = (0 << 0) | 1;
    public final static int OPTION_103 = (0 << 0) | 2;
    public final static int OPTION_104 = (0 << 0) | 3;
    public final static int OPTION_105 = (0 << 0) | 4;
    public final static int OPTION_106 = (0 << 0) | 5;
    public final static int OPTION_107 = (0 << 0) | 6;

    /**
     * OPTION_108 to OPTION_114 evaluate to 0 through 6. A shift by 0 leaves a number unchanged, so
     * OPTION_115 to OPTION_119 are plainly 21, 22, 31, 32 and 33.
     */
    public final static int OPTION_108 = (0 << 0) | 0;
    public final static int OPTION_109 = (0 << 0) | 1;
    public final static int OPTION_110 = (0 << 0) | 2;
    public final static int OPTION_111 = (0 << 0) | 3;
    public final static int OPTION_112 = (0 << 0) | 4;
    public final static int OPTION_113 = (0 << 0) | 5;
    public final static int OPTION_114 = (0 << 0) | 6;
    public final static int OPTION_115 = (21 << 0);
    public final static int OPTION_116 = (22 << 0);
    public final static int OPTION_117 = (31 << 0);
    public final static int OPTION_118 = (32 << 0);
    public final static int OPTION_119 = (33 << 0);

    /**
     * OPTION_120 is 1 | 1, which is 1. OPTION_121 is 2, and OPTION_122 to OPTION_125 evaluate to 0
     * through 3.
     */
    public final static int OPTION_120 = (1 << 0) | 1;
    public final static int OPTION_121 = (0 << 0) | 2;
    public final static int OPTION_122 = (0 << 0) | 0;
    public final static int OPTION_123 = (0 << 0) | 1;
    public final static int OPTION_124 = (0 << 0) | 2;
    public final static int OPTION_125 = (0 << 0) | 3;

    /**
     * OPTION_126 is 2, and OPTION_158 and OPTION_159 (512 and 1024) are declared before OPTION_127
     * to OPTION_129 (0 to 2). Numbering does not follow declaration order, so find constants by
     * name.
     */
    public final static int OPTION_126 = (2 << 0) | 2;
    public final static int OPTION_158 = (0 << 0) | 512;
    public final static int OPTION_159 = (0 << 0) | 1024;
    public final static int OPTION_127 = (0 << 0) | 0;
    public final static int OPTION_128 = (0 << 0) | 1;
    public final static int OPTION_129 = (0 << 0) | 2;

    /**
     * OPTION_130 to OPTION_133 are the single bits 1, 2, 4 and 8. OPTION_134 is -1 with every bit
     * set.
     */
    public final static int OPTION_130 = (1 << 0) | 1;
    public final static int OPTION_131 = (0 << 0) | 2;
    public final static int OPTION_132 = (0 << 0) | 4;
    public final static int OPTION_133 = (0 << 0) | 8;
    public final static int OPTION_134 = (0 << 0) | 0xffffffff;

    /**
     * n | n is n, so OPTION_135 to OPTION_145 evaluate to 3 through 13 in order.
     */
    public final static int OPTION_135 = (3 << 0) | 3;
    public final static int OPTION_136 = (4 << 0) | 4;
    public final static int OPTION_137 = (5 << 0) | 5;
    public final static int OPTION_138 = (6 << 0) | 6;
    public final static int OPTION_139 = (7 << 0) | 7;
    public final static int OPTION_140 = (8 << 0) | 8;
    public final static int OPTION_141 = (9 << 0) | 9;
    public final static int OPTION_142 = (10 << 0) | 10;
    public final static int OPTION_143 = (11 << 0) | 11;
    public final static int OPTION_144 = (12 << 0) | 12;
    public final static int OPTION_145 = (13 << 0) | 13;

    /**
     * OPTION_146 to OPTION_152 evaluate to 0 through 6.
     */
    public final static int OPTION_146 = (0 << 0) | 0;
    public final static int OPTION_147 = (1 << 0) | 1;
    public final static int OPTION_148 = (2 << 0) | 2;
    public final static int OPTION_149 = (3 << 0) | 3;
    public final static int OPTION_150 = (4 << 0) | 4;
    public final static int OPTION_151 = (5 << 0) | 5;
    public final static int OPTION_152 = (6 << 0) | 6;

    /**
     * Both constants evaluate to 0.
     */
    public final static int OPTION_153 = (0 << 0) | 0;
    public final static int OPTION_154 = (0 << 0) | 0;

    /**
     * OPTION_155, OPTION_156 and OPTION_157 evaluate to 5, 8 and 12.
     */
    public final static int OPTION_155 = (0 << 0) | 5;

    public final static int OPTION_156 = (0 << 0) | 8;

    public final static int OPTION_157 = (0 << 0) | 12;


    /**
     * Tag for the Log.e calls made when registerMessageListener or unregisterMessageListener meets
     * an id it cannot act on.
     */
    private static final String LOG_TAG = "ElbeDex";
    /**
     * At most one callback per message id. put replaces an earlier entry for the same id without
     * warning.
     */
    private static HashMap<Integer, MessageCallback>
            messageCallbacks = new HashMap<>();
    /**
     * Keyed by callback id alone, so the same id used under two contexts counts as a duplicate.
     * Unlike messageCallbacks, registerMessageListener refuses to overwrite an entry here.
     */
    private static HashMap<Integer, ResponseCallback>
            messageListeners = new HashMap<>();
    /**
     * Keyed by the "context:callbackId" string from makeCallbackKey, so equal callback ids under
     * different contexts stay separate.
     */
    private static HashMap<String, ArCallback>
            arCallbacks = new HashMap<>();
    /**
     * Single slot: setParamListener replaces any earlier listener.
     */
    private static ParamListener paramListener;

    /**
     * Receives the TextMessage handed to dispatchParam.
     */
    public interface ParamListener {
        void onParamChanged(int messageId, TextMessage msg);
    }

    /**
     * This and the three listener types below each have one static slot. The set method replaces
     * the slot, the remove or clear method nulls it, and the dispatch method calls it if it is
     * set.
     */
    public interface EventListener {
        void onEvent(int messageId, EventData data);
    }

    private static EventListener eventListener;

    public interface ResultListener {
        void onResult(int messageId, ResultData2 data);
    }

    private static ResultListener resultListener;

    public interface FaceListener {
        void onFaceDetected(int messageId, FaceData data);
    }

    private static FaceListener faceListener;

    public interface AvatarListener {
        void onAvatarUpdate(int messageId, AvatarData data);
    }

    private static AvatarListener avatarListener;

    /**
     * Unlike the single-slot listeners, many of these can be active at once, one per message id,
     * and dispatchMessage calls only the one for the given id.
     */
    public interface MessageCallback {
        void onMessage(int messageId, String message);
    }

    /**
     * Its returned String becomes the return value of invokeResponseCallback.
     */
    public interface ResponseCallback {
        String onSyncMessage(int messageId, String message);
    }

    /**
     * invokeArCallback fills the first two arguments with the context and the callback id, in that
     * order.
     */
    public interface ArCallback {
        String onArQuery(int reason, int cameraId, String message);
    }

    /**
     * Implementations must handle both methods: forwardLog calls onLog and forwardLogWithLevel
     * calls onLogWithLevel.
     */
    public interface LogCallback {
        void onLog(String message);

        void onLogWithLevel(String message, int level);
    }

    /**
     * Written only by the private setLogListener.
     */
    private static LogCallback logCallback;

    static {
        // Runs once, when the class is initialized and before any of its static methods run. If
        // loading fails, the error is printed and the class still loads, but each native call then
        // throws UnsatisfiedLinkError while the pure Java listener methods keep working.
        try {
            System.loadLibrary("orangefilterjni");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    // --- Method Declarations ---
    public native static int createContext();

    /**
     * Takes an options String where createContext takes nothing. Most natives below take an int
     * context as their first parameter.
     */
    public native static int createContextExt(String options);

    public native static int destroyContext(int context);

    public native static int getRequiredFrameData(int context, int[] dataArray);

    public native static int prepareFrameData(int context, int frameType, int flags, FrameData frameData);

    public native static int createFilter(int context, String filterName);

    public native static int destroyFilter(int context, int filterHandle);

    /**
     * applyFilter, applyEffect and applyGameRGBA share this parameter shape: a handle, two ints,
     * width and height, four more ints and a FrameData. applyDoubleEffect inserts a second handle,
     * a float and a boolean before the same tail.
     */
    public native static int applyFilter(int context, int filterHandle, int param1, int param2, int width, int height, int param6, int param7, int param8, int param9, FrameData frameData);

    /**
     * The result's getType code tells which FilterParamData class it is, so it can be checked
     * before casting.
     */
    public native static FilterParamData getFilterParamData(int context, int filterHandle, String paramName);

    public native static int setFilterParamData(int context, int filterHandle, String paramName, FilterParamData inParam);

    public native static int setFilterExtData(int context, int filterHandle, BaseExtData extData);

    public native static int getFilterExtData(int context, int filterHandle, BaseExtData extData);

    /**
     * Takes a FloatParamData argument named outParam rather than returning one.
     */
    public native static int getFilterParamfData(int context, int filterHandle, int paramType, FloatParamData outParam);

    public native static int getFilterParamCount(int context, int filterHandle);

    public native static float getFilterParamf(int context, int filterHandle, int paramIndex);

    public native static float setFilterParamf(int context, int filterHandle, int paramIndex, float value);

    public native static float getFilterDefaultParamf(int context, int filterHandle, int paramIndex);

    public native static String getFilterType(int context, int filterHandle);

    public native static String getFilterSubType(int context, int filterHandle);

    public native static boolean isAllowSameInputOutput(int context, int filterHandle);

    public native static int getRequiredInputCount(int context, int filterId);

    public native static int getRequiredOutputCount(int context, int filterId);

    public native static int setLookupTable(int context, int filterHandle, String tablePath);

    public native static int getProfilerInfo(int context, int handle, ProfilerData profilerData);

    public native static int createEffectFromFile(int context, String name, String configPath);

    public native static int createEffectFromData(int context, String name, String configData);

    public native static int updateEffectFromFile(int context, int effectHandle, String name, String configPath);

    public native static int updateEffectFromData(int context, int effectHandle, String name, String configData);

    public native static int destroyEffect(int context, int effectHandle);

    public native static int setEffectParam(int context, int effectHandle, int paramType, float paramValue);

    public native static float getEffectParam(int context, int effectHandle, int paramType);

    public native static int playEffectAnimation(int context, int effectHandle);

    public native static int seekEffectAnimation(int context, int effectHandle, int flags);

    public native static int pauseEffectAnimation(int context, int effectHandle);

    public native static int restartEffectAnimation(int context, int effectHandle);

    public native static int setEffectTrackData(int context, int effectHandle, TrackData trackData);

    public native static int getEffectInfo(int context, int effectHandle, EffectInfo effectInfo);

    public native static int setEffectMirrorMode(int context, int effectHandle, int mirrorMode);

    public native static int createGameFromFile(int context, String name, String configPath);

    public native static int destroyGame(int context, int gameHandle);

    /**
     * Accepts any BaseMessage subclass. On the Java side, the subclasses differ by the messageType
     * their constructors set.
     */
    public native static int sendGameEvent(int context, int gameHandle, int eventType, BaseMessage messageData);

    public native static int setGameData(int context, int gameHandle, BaseMessage messageData);

    public native static int startGame(int context, int gameHandle);

    public native static int stopGame(int context, int gameHandle);

    public native static int pauseGame(int context, int gameHandle);

    public native static int resumeGame(int context, int gameHandle);

    /**
     * Takes the event as a single String instead of a BaseMessage.
     */
    public native static int sendGameEventJson(int context, int gameHandle, String jsonEvent);

    public native static int applyGameRGBA(int context, int gameHandle, int param1, int param2, int width, int height, int param6, int param7, int param8, int param9, FrameData data);

    public native static int createAvatar(int context, String avatarConfig, int flags);

    public native static int destroyAvatar(int context, int avatarHandle);

    public native static int reconstructAvatar(int context, int avatarHandle, FrameData data, String additionalData);

    public native static int setAvatarConfigBool(int context, int avatarHandle, int configType, boolean value);

    public native static int applyAvatar(int context, int avatarHandle, FrameData data);

    public native static int applyEffect(int context, int effectHandle, int param1, int param2, int width, int height, int param6, int param7, int param8, int param9, FrameData data);

    public native static int applyDoubleEffect(int context, int effectHandle1, int effectHandle2, float ratio, boolean reverse, int param1, int param2, int width, int height, int param6, int param7, int param8, int param9, FrameData data);

    /**
     * Takes two Region arrays where the other apply natives take a FrameData.
     */
    public native static int applyFrame(int context, int param1, Region[] inputRegions, Region[] outputRegions);

    /**
     * Takes no context: source and destination byte arrays and their sizes are the whole input.
     */
    public native static int nv12DownSample(byte[] inputData, byte[] outputData, int srcWidth, int srcHeight, int dstWidth, int dstHeight);

    public native static int extractAssetsDir(AssetManager assetManager, String assetDir, String outputDir);

    public native static int getLogLevel();

    public native static int setLogLevel(int level);

    /**
     * setLogCallback and setLogCallback2 pass the callback to native code. Neither Java method
     * writes the logCallback field.
     */
    public native static int setLogCallback(LogCallback callback);

    public native static int setLogCallback2(LogCallback callback);
    public native static int clearCachedResource(int context);
    public native static int apply3dArFilter(int context, int filterId, int srcTex, int dstTex, int width, int height, int rotation, int mirrorMode, int flipMode, int pixelFormat, FrameData data);
    public native static int initFaceDanceGame();
    public native static int unInitFaceDanceGame();
    public native static String sendMessage(int context, int messageType, String message);
    /**
     * Three typed setters share the same (context, configId, value) shape.
     */
    public native static int setConfigBool(int context, int configId, boolean value);
    public native static int setConfigInt(int context, int configId, int value);
    public native static int setConfigFloat(int context, int configId, float value);
    public native static int set3dArData(int context, int key, int dataType, String param1, String param2);


    // --- Wrapper Methods ---
    public static void setEventListener(EventListener listener) { eventListener = listener; }
    /**
     * Clears the slot whatever listener is passed, because the argument is not compared with the
     * registered one.
     */
    public static void removeEventListener(EventListener listener) { eventListener = null; }
    /**
     * The field is read once into a local, so a listener cleared between the null check and the
     * call cannot cause a NullPointerException. With no listener set, the event is dropped.
     */
    public static void dispatchEvent(int messageId, EventData data) {
        EventListener current = eventListener;
        if (current != null) {
            current.onEvent(messageId, data);
        }
    }

    public static void setResultListener(ResultListener listener) { resultListener = listener; }
    /**
     * Same unconditional clearing as removeEventListener.
     */
    public static void removeResultListener(ResultListener listener) { resultListener = null; }
    /**
     * Same read-once pattern as dispatchEvent. A null slot makes this a no-op.
     */
    public static void dispatchResult(int messageId, ResultData2 data) {
        ResultListener current = resultListener;
        if (current != null) {
            current.onResult(messageId, data);
        }
    }

    public static void setFaceListener(FaceListener listener) { faceListener = listener; }
    /**
     * Takes no argument and always empties the slot.
     */
    public static void clearFaceListener() { faceListener = null; }
    /**
     * Reads the slot once and skips the call when no listener is set.
     */
    public static void dispatchFace(int messageId, FaceData data) {
        FaceListener current = faceListener;
        if (current != null) {
            current.onFaceDetected(messageId, data);
        }
    }

    public static void setAvatarListener(AvatarListener listener) { avatarListener = listener; }
    public static void clearAvatarListener() { avatarListener = null; }
    /**
     * Reads the slot once and skips the call when no listener is set.
     */
    public static void dispatchAvatar(int messageId, AvatarData data) {
        AvatarListener current = avatarListener;
        if (current != null) {
            current.onAvatarUpdate(messageId, data);
        }
    }

    /**
     * A second registration under the same id replaces the first. A null callback is stored as an
     * entry, and dispatchMessage then skips it.
     */
    public static void registerMessageCallback(int messageId, MessageCallback callback) {
        messageCallbacks.put(messageId, callback);
    }
    /**
     * Removing an id that was never registered does nothing.
     */
    public static void unregisterMessageCallback(int messageId) {
        if (messageCallbacks.containsKey(messageId)) {
            messageCallbacks.remove(messageId);
        }
    }
    /**
     * Ids with no registered callback are dropped silently.
     */
    public static void dispatchMessage(int messageId, String message) {
        MessageCallback current = messageCallbacks.get(messageId);
        if (current != null) {
            current.onMessage(messageId, message);
        }
    }

    public static void setParamListener(ParamListener listener) { paramListener = listener; }
    /**
     * Empties the slot whatever listener is passed.
     */
    public static void removeParamListener(ParamListener listener) { paramListener = null; }
    /**
     * Reads the slot once, then calls it only if it is non-null.
     */
    public static void dispatchParam(int messageId, TextMessage msg) {
        ParamListener current = paramListener;
        if (current != null) {
            current.onParamChanged(messageId, msg);
        }
    }

    /**
     * Native registration of a callback id against a context, reached only through
     * registerMessageListener.
     */
    private native static int setMessageCallbackListener(int context, int callbackId);

    /**
     * On a new id, the native call runs first, the callback is stored, and the native result is
     * returned. On a duplicate id, nothing native runs, the original callback stays, an error is
     * logged and 1 is returned. Example: registering id 7 with callback a, then id 7 with callback
     * b, returns 1 the second time, and a remains.
     */
    public static int registerMessageListener(int context, int callbackId, ResponseCallback callback) {
        int result;
        if (!messageListeners.containsKey(callbackId)) {
            result = setMessageCallbackListener(context, callbackId);
            messageListeners.put(callbackId, callback);
        } else {
            result = 1;
            Log.e(LOG_TAG, "setMessageCallbackListener error: id had exist");
        }
        return result;
    }

    /**
     * Only the Java map entry is removed. context is unused and no native call is made, so a later
     * registerMessageListener for the same id calls setMessageCallbackListener again.
     */
    public static void unregisterMessageListener(int context, int callbackId) {
        if (messageListeners.containsKey(callbackId)) {
            messageListeners.remove(callbackId);
        } else {
            Log.e(LOG_TAG, "freeMessageCallbackListener error: id not exist");
        }
    }

    /**
     * Returns the callback's String, or null when no callback is registered for the id.
     */
    private static String invokeResponseCallback(int callbackId, String message) {
        ResponseCallback current = messageListeners.get(callbackId);
        if (current != null) {
            return current.onSyncMessage(callbackId, message);
        }
        return null;
    }

    /**
     * Example: context 3 and callbackId 7 give "3:7". The colon keeps 1 with 23 ("1:23") apart
     * from 12 with 3 ("12:3").
     */
    private static String makeCallbackKey(int context, int callbackId) {
        return context + ":" + callbackId;
    }

    /**
     * Looks up by the composite key and returns null when no callback was stored, including for
     * cameras registered with a null callback.
     */
    public static String invokeArCallback(int context, int callbackId, String message) {
        String key = makeCallbackKey(context, callbackId);
        ArCallback current = arCallbacks.get(key);
        if (current != null) {
            return current.onArQuery(context, callbackId, message);
        }
        return null;
    }

    private native static int createArCameraJni(int context, int cameraType);

    /**
     * The native call must come first because the id it returns forms the map key. With a null
     * callback, the camera is still created and its id returned, but no entry is stored.
     */
    public static int registerArCallback(int context, int cameraType, ArCallback callback) {
        int callbackId = createArCameraJni(context, cameraType);
        if (callback != null) {
            String key = makeCallbackKey(context, callbackId);
            arCallbacks.put(key, callback);
        }

        return callbackId;
    }

    private native static int destroyArCameraJni(int context, int callbackId);

    /**
     * The map entry is removed if present, then destroyArCameraJni is always called and its result
     * returned, whether or not a callback had been stored.
     */
    public static int unregisterArCallback(int context, int callbackId) {
        String key = makeCallbackKey(context, callbackId);
        if (arCallbacks.containsKey(key)) {
            arCallbacks.remove(key);
        }

        return destroyArCameraJni(context, callbackId);
    }

    /**
     * The only writer of logCallback. Passing null turns both forward methods into no-ops.
     */
    private static void setLogListener(LogCallback callback) {
        logCallback = callback;
    }

    /**
     * Reads the field once, so a concurrent change cannot null it between the check and the call.
     */
    private static void forwardLog(String msg) {
        LogCallback current = logCallback;
        if (current != null) {
            current.onLog(msg);
        }
    }

    /**
     * Same read-once pattern as forwardLog, passing the level through unchanged.
     */
    private static void forwardLogWithLevel(String msg, int level) {
        LogCallback current = logCallback;
        if (current != null) {
            current.onLogWithLevel(msg, level);
        }
    }

    /**
     * The camera parameter is typed Object, so the compiler accepts any reference here.
     */
    public native static int applyArCamera(int context, int param1, Object camera, ArCameraData data);

    /**
     * messageType is public and set only by subclass constructors: 1 for IntPairMessage, 2 for
     * ParamMessage, 3 for RegionMessage and FilterMessage, 4 for CanvasMessage and BeautyMessage,
     * and 5 for EmptyMessage and TextMessage. Callers can overwrite it afterwards.
     */
    public abstract static class BaseMessage {
        public int messageType;
    }

    public static class IntPairMessage extends BaseMessage {
        public int first;
        public int second;

        /**
         * first and second are not set here and start at 0.
         */
        public IntPairMessage() {
            messageType = 1;
        }
    }

    public static class ParamMessage extends BaseMessage {
        public int type;
        public int index;
        public int id;
        public int min;
        public int max;
        public int step;

        /**
         * Defaults: type 4, index 0, id -1, min and max 0, step 1.
         */
        public ParamMessage() {
            messageType = 2;
            type = 4;
            index = 0;
            id = -1;
            min = 0;
            max = 0;
            step = 1;
        }
    }

    public static class CanvasMessage extends BaseMessage {
        public int canvasId;
        public int originX;
        public int originY;
        public int offsetX;
        public int offsetY;
        public int rotation;
        public int flags;
        public int width;
        public int height;

        /**
         * canvasId is not set and stays 0. The other fields default to zero, except width 750 and
         * height 1125.
         */
        public CanvasMessage() {
            messageType = 4;
            originX = 0;
            originY = 0;
            offsetX = 0;
            offsetY = 0;
            rotation = 0;
            flags = 0;
            width = 750;
            height = 1125;
        }
    }

    public static class EmptyMessage extends BaseMessage {
        public EmptyMessage() {
            messageType = 5;
        }
    }

    public static class TextMessage extends BaseMessage {
        public int code;
        public String text;
        public float scale;
        public String fontName;
        public String fontPath;

        /**
         * The strings start as "" rather than null, so their length can be read without a null
         * check. scale starts at 0.
         */
        public TextMessage() {
            messageType = 5;
            code = 0;
            text = "";
            scale = 0.0f;
            fontName = "";
            fontPath = "";
        }
    }

    public static class BeautyMessage extends BaseMessage {
        public String name;
        public int mode;
        public int intensity;
        public int smoothness;
        public int whitening;
        public float ruddy;
        public float thinness;
        public int level;
        public int flag;
        public int sharpness;
        public boolean enableSkin;
        public boolean enableEye;
        public boolean enableMouth;

        /**
         * Defaults: name "", ints 0 except level 1, ruddy 0.5, thinness 170. Only enableSkin
         * starts true.
         */
        public BeautyMessage() {
            messageType = 4;
            name = "";
            mode = 0;
            intensity = 0;
            smoothness = 0;
            whitening = 0;
            ruddy = 0.5f;
            thinness = 170.0f;
            level = 1;
            flag = 0;
            sharpness = 0;
            enableSkin = true;
            enableEye = false;
            enableMouth = false;
        }
    }

    public static class RegionMessage extends BaseMessage {
        public int x;
        public int y;
        public int width;
        public int height;
        public int mode;
        public int count;

        /**
         * Each assignment repeats the value Java would already give the field.
         */
        public RegionMessage() {
            messageType = 3;
            x = 0;
            y = 0;
            width = 0;
            height = 0;
            mode = 0;
            count = 0;
        }
    }

    public static class FilterMessage extends BaseMessage {
        public String filterName;
        public int mode;
        public int level;
        public float intensity;
        public float smoothness;
        public int count;
        public int flags;
        public int type;
        public boolean enabled;

        /**
         * Defaults: filterName "", count 1, intensity 0.5, smoothness 170, enabled true, and the
         * other ints 0.
         */
        public FilterMessage() {
            messageType = 3;
            filterName = "";
            mode = 0;
            level = 0;
            intensity = 0.5f;
            smoothness = 170.0f;
            count = 1;
            flags = 0;
            type = 0;
            enabled = true;
        }
    }

    /**
     * EventData, ResultData2, FaceData and AvatarData have no constructors, so their numeric
     * fields start at 0 and their arrays at null until filled.
     */
    public static class EventData {
        public int eventType;
        public int eventArg1;
        public int eventArg2;
    }

    public static class ResultData2 {
        public int resultType;
        public int resultArg1;
        public int resultArg2;
    }

    public static class FaceData {
        public FaceInfo[] faces;
    }

    /**
     * faceId starts null and the numbers start at 0.
     */
    public static class FaceInfo {
        public String faceId;
        public int faceX;
        public int faceY;
        public float faceScore;
    }

    public static class AvatarData {
        public AvatarItem[] items;
    }

    public static class AvatarItem {
        public String itemName;
        public int itemType;
        public int itemX;
        public int itemY;
        public float itemScale;
    }

    /**
     * Every reference field except matrix and size starts null, so code reading faceShapes,
     * landmarks, maskData, arCamera or audioData must allow for null.
     */
    public static class FrameData {
        public byte[] data;
        public int width;
        public int height;
        public FaceShape[] faceShapes;
        public FaceFeature[] faceFeatures;
        public LandmarkData[] landmarks;
        public FramePair framePair;
        public MaskData maskData;
        public ArCameraData arCamera;
        public boolean hasFace;
        public int orientation;
        public boolean mirror;
        public boolean flip;
        public int pixelFormat;
        public int channels;
        public int rotation;
        public float[] matrix;
        public float[] size;
        public AudioData audioData;

        /**
         * matrix holds 16 floats and size holds 2. channels starts at 3, while pixelFormat and
         * rotation start at 0.
         */
        public FrameData() {
            pixelFormat = 0;
            channels = 3;
            rotation = 0;
            matrix = new float[16];
            size = new float[2];
            this.ready = false;
        }

        /**
         * Declared after the constructor but still assigned there, because field declaration order
         * does not limit where a field can be assigned.
         */
        public boolean ready;
    }

    public static class ArCameraData {
        public int trackingType;
        public float[] modelViewMatrix;
        public float[] translation;

        /**
         * modelViewMatrix holds 16 floats and translation holds 3. trackingType stays 0.
         */
        public ArCameraData() {
            modelViewMatrix = new float[16];
            translation = new float[3];
        }
    }

    /**
     * Empty base type so that setFilterExtData and getFilterExtData accept either subclass below.
     */
    public abstract static class BaseExtData {
    }

    public static class ExtDataInts extends BaseExtData {
        public int count;
        public int[] values;
        public String[] names;

        /**
         * values and names always start with 3 slots. count is a separate field, not tied to the
         * array length.
         */
        public ExtDataInts() {
            values = new int[3];
            names = new String[3];
        }
    }

    public static class ExtDataString extends BaseExtData {
        public String value;
    }

    /**
     * getType is 3. values is not allocated, so it stays null until assigned, and capacity is a
     * separate field.
     */
    public static class StringArrayParamData implements FilterParamData {
        public String name;
        public int count;
        public String[] values;
        public int capacity;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getType() {
            return 3;
        }
    }

    /**
     * getType is 5. Carries one int and one String together.
     */
    public static class MixedParamData implements FilterParamData {
        public String name;
        public int intValue;
        public String stringValue;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getType() {
            return 5;
        }
    }

    /**
     * Type codes returned by the shown classes: FloatParamData 0, IntParamData 1, BoolParamData 2,
     * StringArrayParamData 3, FloatVectorParamData 4, MixedParamData 5 and StringParamData 7.
     */
    public interface FilterParamData {
        String getName();

        int getType();
    }

    /**
     * getType is 0. value, min, max and defaultValue all start at 0.
     */
    public static class FloatParamData implements FilterParamData {
        public String name;
        public float value;
        public float min;
        public float max;
        public float defaultValue;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getType() {
            return 0;
        }
    }

    /**
     * getType is 1. The int bounds start at 0 and no range is checked on the Java side.
     */
    public static class IntParamData implements FilterParamData {
        public String name;
        public int value;
        public int min;
        public int max;
        public int defaultValue;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class FloatVectorParamData implements FilterParamData {
        public String name;
        public float[] values;
        public float[] defaultValues;

        /**
         * Both arrays hold 4 floats from construction.
         */
        public FloatVectorParamData() {
            values = new float[4];
            defaultValues = new float[4];
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getType() {
            return 4;
        }
    }

    /**
     * getType is 2. Both booleans start false.
     */
    public static class BoolParamData implements FilterParamData {
        public String name;
        public boolean value;
        public boolean defaultValue;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getType() {
            return 2;
        }
    }

    /**
     * getType is 7. value and defaultValue start null.
     */
    public static class StringParamData implements FilterParamData {
        public String name;
        public String value;
        public String defaultValue;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getType() {
            return 7;
        }
    }

    /**
     * Two floats, both 0 until getProfilerInfo is given the object.
     */
    public static class ProfilerData {
        public float valueX;
        public float valueY;
    }

    public static class EffectInfo {
        public int id;
        public String name;
        public String description;
        public int paramCount;
        public int[] paramTypes;
        public boolean enabled;
        public float duration;
        public int width;
        public int height;
        public int frameCount;
        public int[] supportedModes;

        /**
         * supportedModes has 256 slots and paramTypes has 30, so the object is handed over with
         * non-null arrays. The other fields start at 0, null or false.
         */
        public EffectInfo() {
            supportedModes = new int[256];
            paramTypes = new int[30];
        }
    }

    /**
     * points starts null. Each TrackPoint pairs an int id with float coordinates.
     */
    public static class TrackData {
        public TrackPoint[] points;
    }

    public static class TrackPoint {
        public int pointId;
        public float pointX;
        public float pointY;
    }

    public static class ColorParams {
        public float red;
        public float green;
        public float blue;
        public float alpha;

        /**
         * Starts with red, green and blue at 0 and alpha at 1.
         */
        public ColorParams() {
            red = 0.0f;
            green = 0.0f;
            blue = 0.0f;
            alpha = 1.0f;
        }
    }

    public static class CropRect {
        public float left;
        public float top;
        public float right;
        public float bottom;

        /**
         * Default width is right minus left, 128 - 0 = 128, and the height is likewise 128.
         */
        public CropRect() {
            left = 0.0f;
            top = 0.0f;
            right = 128.0f;
            bottom = 128.0f;
        }
    }

    /**
     * Pairs an input Region with an output Region. Both start null.
     */
    public static class FramePair {
        public Region input;
        public Region output;
    }

    /**
     * All eight ints start at 0.
     */
    public static class Region {
        public int x;
        public int y;
        public int width;
        public int height;
        public int index;
        public int textureId;
        public int target;
        public int format;
    }

    public static class AudioData {
        public float volume;
    }

    /**
     * Four parallel float arrays. Nothing here forces them to share a length, so index into them
     * only after checking each one.
     */
    public static class LandmarkData {
        public float[] landmarksX;
        public float[] landmarksY;
        public float[] landmarksZ;
        public float[] confidence;
    }

    /**
     * The float rectangle starts at 0, and both byte buffers start null.
     */
    public static class MaskData {
        public float x;
        public float y;
        public float width;
        public float height;
        public byte[] maskBuffer;
        public byte[] alphaBuffer;
    }

    /**
     * Five plain fields, all starting at 0.
     */
    public static class FaceFeature {
        public int id;
        public float x;
        public float y;
        public float width;
        public float height;
    }

    /**
     * points starts null and every boolean flag starts false.
     */
    public static class FaceShape {
        public float[] points;
        public float centerX;
        public float centerY;
        public boolean mirrored;
        public boolean closed;
        public boolean visible;
        public boolean smile;
        public boolean blink;
    }
}
