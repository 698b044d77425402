package ads.impl.base;

import android.os.Build;

public class SamsungChecker {

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
