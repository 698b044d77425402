/*
 * Static helpers for the SDK level, locale tests, accessibility service state, and the private
 * directory holding permission data files. isAccessibilityServiceEnabled reads two secure
 * settings: the global accessibility switch and the colon-separated list of enabled services.
 * getPermissionDir builds its path from the context held by BasicConfig.
 */
package ads.impl.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.io.File;
import java.util.Locale;

public class PermissionUtils {

    private static final int SDK_JELLY_BEAN = 16;
    private static final int SDK_JELLY_BEAN_MR2 = 18;

    private static final String CHINESE_LOCALE = "zh_CN";
    private static final String PERMISSION_DIR_NAME = "permission_sdk";

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isBelowJellyBean() {
        return getSdkInt() < SDK_JELLY_BEAN;
    }

    public static boolean isBelowJellyBeanMr2() {
        return getSdkInt() < SDK_JELLY_BEAN_MR2;
    }

    private static Locale getConfigLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        return locale;
    }

    public static boolean isChineseLocale(Context context) {
        // The JVM default locale is used first, and the resource configuration locale is read only
        // when the default is null.
        Locale locale = Locale.getDefault();
        if (locale == null) {
            locale = getConfigLocale(context);
        }

        if (locale == null) {
            return false;
        } else {
            String languageStr = locale.toString();
            // Locale.toString joins language and country with an underscore, so only an exact
            // zh_CN counts; zh alone or zh_TW gives false.
            if (languageStr != null && languageStr.equals(CHINESE_LOCALE)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // Stays 0 when the setting is missing, so the service list is skipped and the method
        // returns false.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // The expected entry is package name, slash, and the service name from
        // AccessibilityServiceNames, matched case-insensitively against every listed component.
        final String fs = context.getPackageName() + "/" + AccessibilityServiceNames.SERVICE_NAME;
        if (accessibilityEnabled == 1) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            Logger.debug("AccessibilityUtil","isAccessibilitySettingOn settingValue"+settingValue);
            if (settingValue != null) {
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String componentName = splitter.next();
                    if (componentName.equalsIgnoreCase(fs)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String getPermissionDir() {
        Context context = BasicConfig.getInstance().getContext();
        if (context == null) {
            return null;
        }
        // getDir creates the directory when it is absent, inside the app's private data area.
        File root = context.getDir(PERMISSION_DIR_NAME, Context.MODE_PRIVATE);
        return root.getAbsolutePath();
    }
}
