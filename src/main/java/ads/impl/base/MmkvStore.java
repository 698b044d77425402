/*
 * Static key-value storage over one multi-process MMKV instance, so the app's processes read and
 * write the same store. init must run first: until it succeeds, getters return the given default,
 * and puts return false without storing anything.
 */
package ads.impl.base;

import android.content.Context;
import android.support.annotation.Nullable;

import com.lody.virtual.helper.utils.VLog;
import com.tencent.mmkv.MMKV;

public class MmkvStore {
    private static MMKV store;

    /**
     * A failure is only logged and leaves store null, so every later call falls back to defaults.
     */
    public static void init(Context context) {
        try {
            MMKV.initialize(context);
            // Every process that opens this id in MULTI_PROCESS_MODE shares the same data.
            store = MMKV.mmkvWithID("lulubox_mmkv_id", MMKV.MULTI_PROCESS_MODE);
        } catch (Exception e) {
            VLog.d("", e.toString());
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        if (store != null) {
            return store.getBoolean(key, def);
        }
        return def;
    }

    public static String getString(String key, @Nullable String def) {
        if (store != null) {
            return store.getString(key, def);
        }
        return def;
    }

    public static long getLong(String key, long def) {
        if (store != null) {
            return store.getLong(key, def);
        }
        return def;
    }

    public static int getInt(String key, int def) {
        if (store != null) {
            return store.getInt(key, def);
        }
        return def;
    }

    public static boolean putBoolean(String key, boolean val) {
        if (store != null) {
            // Returns the result of commit() for this one value; each put commits on its own.
            return store.putBoolean(key, val)
                    .commit();
        }
        return false;
    }

    public static boolean putString(String key, @Nullable String val) {
        if (store != null) {
            return store.putString(key, val)
                    .commit();
        }
        return false;
    }

    public static boolean putLong(String key, long val) {
        if (store != null) {
            return store.putLong(key, val)
                    .commit();
        }
        return false;
    }

    public static boolean putInt(String key, int val) {
        if (store != null) {
            return store.putInt(key, val)
                    .commit();
        }
        return false;
    }
}
