package ads.impl.base;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the key names, file name and default value used with the rom info JSON, plus a shared map
 * of click action names.
 */
public class RomInfo {
    public static final String KEY_VERSION = "version";
    public static final String KEY_ID = "id";
    public static final String KEY_EQUALS = "=";

    public static final int DEFAULT_VALUE = 4;

    public static final String RULE_FILE_NAME = "rom_info_data.json";

    public static final String KEY_ROM_ITEMS = "rom_items";
    public static final String KEY_FEATURE_ITEMS = "feature_items";
    public static final String KEY_ROM_ID = "rom_id";
    public static final String KEY_ROM_NAME = "rom_name";
    public static final String KEY_KEY = "key";
    public static final String KEY_VALUE = "value";
    public static final String KEY_CONDITION = "condition";

    /**
     * The map is filled once, when the class loads, and is shared by all callers. It is mutable,
     * so anything written to it is seen everywhere.
     */
    public static final Map<String, Integer> clickTypes = new HashMap<>();

    static{
        // On API levels below 16 the map stays empty, so looking up "click" returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            clickTypes.put("click", AccessibilityNodeInfo.ACTION_CLICK);
        }
    }


    /**
     * The constant is a compile-time constant, so it can be read as
     * RomInfo.PermissionFiles.PERMISSION_FILE_NAME without creating an instance.
     */
    public class PermissionFiles {
        public static final String PERMISSION_FILE_NAME = "cm_cn_permission.json";
    }
}
