package com.zalsaza.toolbox.image;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps as image files.
 */
public class ImageStorageUtils {
    /** Writes the bitmap to path; onSaved, if given, runs once the file is written. */
    public static boolean saveBitmap(Bitmap bitmap, int quality, Bitmap.CompressFormat format, String path, Runnable onSaved) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(format, quality, out)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        if (onSaved != null) {
            onSaved.run();
        }
        return true;
    }
}
