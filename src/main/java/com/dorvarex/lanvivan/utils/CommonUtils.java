package com.dorvarex.lanvivan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ads.impl.base.HiidoStatisticsImpl;
import com.dorvarex.lanvivan.basesdk.utils.HdidEncoder;
import com.dorvarex.lanvivan.basesdk.utils.Logger;

public class CommonUtils {

    private final static String TAG = "CommonUtils";

    public static int dpToPx(float pDp, Context context) {
        // The cast truncates toward zero, e.g. 1dp at density 2.75 gives 2, and 10dp at 1.5 gives
        // 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns "" when the package lookup fails. versionName itself may still be null.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True while less than millis have passed since the last false result. Only a false result
     * moves the timestamp, so the first call (timestamp 0) is false. The timestamp is static and
     * shared by all callers.
     */
    public static boolean isWithinInterval(long millis) {
        long current = System.currentTimeMillis();
        if (current - lastCheckTime < millis) {
            return true;
        } else {
            lastCheckTime = current;
            return false;
        }
    }

    private static long lastCheckTime;
    private static final long INTERVAL_MS = 500L;

    public static int getBuildNumber(){
        // Fixed value, not read from the package manager.
        Integer versionCode = 540;
        Logger.info(TAG, " getBuildNumber = " + versionCode);
        return versionCode;
    }

    private static String cachedHdid = "";

    public static String getEncHdid() {
        // Computed once and cached. On an exception the cache stays empty, so the next call tries
        // again. It is URL-encoded as UTF-8 for use in a query string.
        if (TextUtils.isEmpty(cachedHdid)) {
            try {
                cachedHdid = URLEncoder.encode(HdidEncoder.encode(HiidoStatisticsImpl.instance.getHdid()), "utf-8");
            } catch (Exception e) {
                Logger.warn(TAG, "getEncHdid occurs exception " + Log.getStackTraceString(e));
            }
        }
        return cachedHdid;
    }

    public static boolean isRapidClick() {
        return isWithinInterval(INTERVAL_MS);
    }

    public static String readAssetFile(Context context, String fileName) {
        try {
            return readStream(context.getAssets().open(fileName), true, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Line endings are normalized to "\n", and addNewLine appends one after every line, the last
     * included. deletingComments drops lines whose first non-blank characters are "//".
     */
    private static String readStream(InputStream is, Boolean addNewLine, Boolean deletingComments) {
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;
        try {
            streamReader = new InputStreamReader(is, "UTF-8");
            bufferedReader = new BufferedReader(streamReader);
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                if (deletingComments && line.matches("^\\s*\\/\\/.*")) continue;
                sb.append(line);
                if (addNewLine) sb.append("\n");
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(streamReader);
            closeQuietly(bufferedReader);
        }
    }

    private static void closeQuietly(Closeable target) {
        if (target != null) {
            try {
                target.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Digits only, with no leading zero: "1" and "42" pass; "0", "007", "-3" and "" fail. Length
     * is not limited, so a passing value may not fit in an int. A null argument throws.
     */
    public static boolean isPositiveInteger(String pNumber) {
        Pattern pattern = Pattern.compile("^[1-9]\\d*$");
        Matcher matcher = pattern.matcher(pNumber);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context, null).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context, null).y;
    }

    /**
     * A passed Point is filled and returned; null allocates a new one.
     */
    public static Point getScreenSize(Context context, Point size) {
        // 获取当前要使用的窗口对象
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 由于version小于3.2的时候没有getSize api
        if (size == null) {
            size = new Point();
        }
        Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        return size;
    }

    /**
     * Joins the char strings of every signing signature in order. It yields "" if the package is
     * not found or anything throws.
     */
    public static String getSignatures(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            StringBuilder sb = new StringBuilder();
            try {
                PackageInfo packageinfo = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                for (Signature signature : packageinfo.signatures) {
                    sb.append(signature.toCharsString());
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
