// Stand-in for the VirtualApp engine's bitmap helper (com.lody.virtual.helper.utils.c, obfuscated
// name): a(bitmap, width, height) scales a bitmap.
package com.lody.virtual.helper.utils;

import android.graphics.Bitmap;

public class c {
    public static Bitmap a(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
