package ads.impl.base;

import android.content.Context;

/**
 * Installs, checks and stops apps of the virtual space for a game launch.
 */
public interface IAppController {
    boolean isAppInstalled(Context context, String packageName);

    boolean isAppRunning(String packageName, int userId);

    boolean installApp(Context context, String packageName);

    void killApp(String packageName, int userId);

    boolean isEngineReady();

    void waitForEngine();

    boolean isOutsideInstalled(String packageName);
}
