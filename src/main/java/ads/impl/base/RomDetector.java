package ads.impl.base;

import android.content.Context;

/**
 * ROM checks of the permission guides, answered from the ROM id that RomInfoManager matches in
 * the ROM rule file (rom_info_data.json, or a downloaded copy in the permission directory). Each
 * check is one rom_id of that file; an id the file does not list never matches.
 */
public class RomDetector {

    public static final int ROM_MIUI_V6 = 1;
    public static final int ROM_MIUI_V5 = 2;
    public static final int ROM_MIUI_V4 = 3;
    public static final int ROM_MIUI = 4;
    public static final int ROM_RESTRICTED = 5;
    public static final int ROM_GROUP_A = 11;
    public static final int ROM_GROUP_B = 12;
    public static final int ROM_GROUP_C = 13;
    public static final int ROM_GROUP_D = 14;
    public static final int ROM_GROUP_E = 15;
    public static final int ROM_TYPE_B = 21;
    public static final int ROM_TYPE_C = 22;
    public static final int ROM_TYPE_D = 23;
    public static final int ROM_TYPE_G = 24;
    public static final int ROM_TYPE_N = 25;
    public static final int ROM_TYPE_O = 26;
    public static final int ROM_TYPE_P = 27;
    public static final int ROM_TYPE_S = 28;
    public static final int ROM_TYPE_T = 29;

    public static int getRomId() {
        Context context = BasicConfig.getInstance().getContext();
        if (context == null) {
            return RomInfoManager.DEFAULT_ROM_ID;
        }
        return RomInfoManager.getInstance(context).getRomId(false);
    }

    private static boolean is(int romId) {
        return getRomId() == romId;
    }

    public static boolean isMiuiV6() { return is(ROM_MIUI_V6); }
    public static boolean isMiuiV5() { return is(ROM_MIUI_V5); }
    public static boolean isMiuiV4() { return is(ROM_MIUI_V4); }

    public static boolean isMiuiRom() {
        int romId = getRomId();
        return romId == ROM_MIUI || romId == ROM_MIUI_V4 || romId == ROM_MIUI_V5 || romId == ROM_MIUI_V6;
    }

    /** ROMs whose floating windows cannot be dragged. */
    public static boolean isRestrictedRom() { return is(ROM_RESTRICTED); }

    public static boolean isRomGroupA() { return is(ROM_GROUP_A); }
    public static boolean isRomGroupB() { return is(ROM_GROUP_B); }
    public static boolean isRomGroupC() { return is(ROM_GROUP_C); }
    public static boolean isRomGroupD() { return is(ROM_GROUP_D); }
    public static boolean isRomGroupE() { return is(ROM_GROUP_E); }

    public static boolean isRomTypeB() { return is(ROM_TYPE_B); }
    public static boolean isRomTypeC() { return is(ROM_TYPE_C); }
    public static boolean isRomTypeD() { return is(ROM_TYPE_D); }
    public static boolean isRomTypeG() { return is(ROM_TYPE_G); }
    public static boolean isRomTypeN() { return is(ROM_TYPE_N); }
    public static boolean isRomTypeO() { return is(ROM_TYPE_O); }
    public static boolean isRomTypeP() { return is(ROM_TYPE_P); }
    public static boolean isRomTypeS() { return is(ROM_TYPE_S); }
    public static boolean isRomTypeT() { return is(ROM_TYPE_T); }

    /** True when the overlay is forbidden (FloatWindowPermission inverts it). */
    public static boolean checkRomTypeA(Context context) {
        return AppOpsHelper.getOpStatus(context) != android.app.AppOpsManager.MODE_ALLOWED;
    }

    /** True when the overlay is forbidden (FloatWindowPermission inverts it). */
    public static boolean checkRomTypeB(Context context) {
        return checkRomTypeA(context);
    }

    /** True when the overlay is allowed. */
    public static boolean checkRomTypeC(Context context) {
        return !checkRomTypeA(context);
    }
}
