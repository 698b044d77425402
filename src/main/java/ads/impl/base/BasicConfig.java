package ads.impl.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

import lanvivan.AppContext;

/**
 * The app's basic settings for the SDK parts: its context, whether this is a debuggable (test)
 * build, its version and language.
 */
public class BasicConfig {
    private static final BasicConfig instance = new BasicConfig();

    public static BasicConfig getInstance() {
        return instance;
    }

    /** Set at process start by AppContext.init. */
    public Context getAppContext() {
        return AppContext.getContext();
    }

    public Context getContext() {
        return getAppContext();
    }

    public boolean isDebuggable() {
        Context context = getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A debuggable build talks to the test servers. */
    public boolean isTestEnv() {
        return isDebuggable();
    }

    public String getAppVersion() {
        try {
            Context context = getAppContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The store channel of this build. */
    public String getChannel() {
        return com.dorvarex.lanvivan.basesdk.AppChannel.getChannel();
    }

    /**
     * The one setting that points the app's backend repositories at another server: its base URL
     * (system property "lanvivan.server", e.g. the backend stand-in's "http://127.0.0.1:port/").
     * Null: the hosts the repositories name.
     */
    public String getServerUrl() {
        return System.getProperty("lanvivan.server");
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
