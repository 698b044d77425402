/*
 * Caches typefaces by path under a class-wide lock: paths starting with "/" load from the file
 * system, others from the context's assets, each loaded once.
 */
package com.elbedex;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    private static final HashMap<String, Typeface> CACHE = new HashMap<>();

    public static synchronized Typeface loadTypeface(Context context, String path) {
        if (!CACHE.containsKey(path)) {
            CACHE.put(path, path.startsWith("/") ? Typeface.createFromFile(path) : Typeface.createFromAsset(context.getAssets(), path));
        }
        return CACHE.get(path);
    }
}
