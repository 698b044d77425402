package ads.impl.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's file helpers: existence, folders, copies.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Makes the folder (and its parents) when missing; true when it is there afterwards. */
    public static boolean ensureDir(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean createDir(File dir) {
        return ensureDir(dir);
    }

    /** Deletes everything inside the folder, keeping the folder itself. */
    public static void clearDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDir(child);
            }
            child.delete();
        }
    }

    /** Writes the stream's bytes to the file at targetPath, making its folder when missing. */
    public static void copyToFile(String targetPath, InputStream in) throws IOException {
        File target = new File(targetPath);
        ensureDir(target.getParentFile());
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static void copyFile(String sourcePath, String targetPath) throws IOException {
        try (InputStream in = new FileInputStream(sourcePath)) {
            copyToFile(targetPath, in);
        }
    }
}
