/*
 * Loads a native library by name, picking the plain name in a 64-bit process and the name with a
 * "_32" suffix otherwise. A lazily created singleton exposes loadLibrary, which asks is64bit for
 * the process word size and logs any load failure instead of throwing it.
 */
package com.dorvarex.lanvivan.objectbox;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class MyReLinker {
    private static volatile MyReLinker sMyReLinker;

    /**
     * Double-checked locking: the field is volatile, so a thread that sees it non-null also sees a
     * fully built instance.
     */
    public static MyReLinker getInstance() {
        if (sMyReLinker == null) {
            synchronized (MyReLinker.class) {
                if (sMyReLinker == null) {
                    sMyReLinker = new MyReLinker();
                }
            }
        }
        return sMyReLinker;
    }

    /**
     * Below API 21 this reports false, from API 23 it uses Process.is64Bit, and on 21 and 22 it
     * asks VMRuntime by reflection, falling back to false if reflection fails.
     */
    private boolean is64bit() {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        } else if (Build.VERSION.SDK_INT >= 23) {
            return android.os.Process.is64Bit();
        } else {
            try {
                // Try to read DalvikVM attribute
                Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
                Method method = clazz.getDeclaredMethod("getRuntime");
                method.setAccessible(true);
                Object runtime = method.invoke(null);
                method = clazz.getDeclaredMethod("is64Bit");
                method.setAccessible(true);
                return (Boolean) method.invoke(runtime);
            } catch (Throwable e) {
                Log.e("MyReLinker", "", e);
            }
            return false;
        }
    }

    /**
     * For libName "foo" this loads "foo" or "foo_32"; errors are only logged, so callers cannot
     * tell whether loading worked.
     */
    public void loadLibrary(Context context, String libName, String preloadLibName) {
        try {
            if (is64bit()) {
                System.loadLibrary(libName);
            } else {
                System.loadLibrary(libName + "_32");
            }
        } catch (Throwable e) {
            Log.e("MyReLinker", "", e);
        }
    }
}
