package ads.impl.base;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Opens the permission SDK's JSON rule files (a downloaded copy in a directory, or the bundled
 * asset), and gives the screen offsets the guide windows are placed by.
 */
public class JsonFileOpener {

    /**
     * Returns null when the directory is unset or the file is absent or unreadable.
     */
    public static JsonReader open(String dir, String fileName) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File file = new File(dir, fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return reader(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the bundled asset; null when there is none.
     */
    public static JsonReader open(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        try {
            return reader(context.getAssets().open(fileName));
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonReader reader(InputStream inputStream) throws Exception {
        return new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    /** Offset of a window placed at the top: below the status bar. */
    public static int getTopOffset(Context context) {
        return getStatusBarHeight(context);
    }

    /** Offset of a window placed at the bottom: above the navigation bar. */
    public static int getBottomOffset(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    private static int systemDimen(Context context, String name) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
