// Stand-in for the athena SDK's image helper (tv.athena.util.image, not served): saves a picture
// as a PNG file.
package tv.athena.util.image;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class c {

    private c() {
    }

    /** Writes the bitmap to the path as PNG, making its folder; false when it can't. */
    public static boolean a(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
