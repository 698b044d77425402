package ads.impl.base;

import android.content.Intent;
import android.os.Bundle;

import com.lody.virtual.client.core.VCore;

/**
 * Starts apps of the virtual space and hands them arguments.
 */
public class AppStarter {

    private static final AppStarter instance = new AppStarter();

    public static AppStarter getInstance() {
        return instance;
    }

    /** Starts a launch intent of the virtual space as that user. */
    public boolean startActivity(Intent intent, int userId) {
        return VCore.get().startActivity(intent, userId);
    }

    /** An app already running needs no loading screen. */
    public boolean canLaunchDirectly(String packageName, int userId, boolean foreground) {
        return VCore.get().isAppRunning(packageName, userId, foreground);
    }

    public boolean launch(int userId, String packageName) {
        return startActivity(VCore.get().a(packageName, userId), userId);
    }

    public void sendArguments(String packageName, int userId, Bundle arguments) {
        VCore.get().sendArguments(packageName, userId, arguments);
    }
}
