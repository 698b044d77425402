/*
 * Shared request codes, an intent extra key and the Free Fire package name.
 */
package lanvivan;

public class AppConstants {
    public static int listRequestCode = 5;
    public static int launchRequestCode = 6;
    public static String appInfoListExtra = "vt.extra.APP_INFO_LIST";
    public static String freeFirePackage = "com.dts.freefireth";
}
