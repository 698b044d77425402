/*
 * Converts dimensions using display metrics cached in a static field, loaded lazily from
 * BasicConfig's context or passed in through initMetrics. Each public method first makes sure
 * metrics are loaded, and returns 0 or an empty Rect when none are available. The screen scale is
 * computed once and then reused.
 */
package ads.impl.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 屏幕属性相关
 */
public class ScreenUtils {
    private static final int UNIT_DIP = TypedValue.COMPLEX_UNIT_DIP;
    private static final int UNIT_SP = TypedValue.COMPLEX_UNIT_SP;
    /**
     * Extra unit codes understood only by convertUnit: pixels back to dp or sp, and dips scaled by
     * screen height.
     */
    private static final int UNIT_PX_TO_DP = 6;
    private static final int UNIT_PX_TO_SP = 7;
    private static final int UNIT_PERCENT_HEIGHT = 8;

    public static final float DESIGN_HEIGHT = 1280.0f;
    public static final float SCALE_FACTOR = 2.0f;

    public static DisplayMetrics displayMetrics;

    public static Float cachedValue;
    public static Float screenScale;

    public static int dipToPx(float dip) {
        ensureMetrics();
        // The int cast truncates: 1.5 dip at density 3.0 is 4.5 px, returned as 4.
        return (int) convertUnit(UNIT_DIP, dip, displayMetrics);
    }

    public static float getScreenScale() {
        ensureMetrics();
        if (displayMetrics == null) {
            return 0;
        }
        if (screenScale == null) {
            // Screen height in dp divided by 1280, then doubled. A screen 1920 px high at density
            // 3.0 is 640 dp, giving 2 * 1920 / (1280 * 3) = 1.0.
            screenScale = SCALE_FACTOR * displayMetrics.heightPixels / (DESIGN_HEIGHT * displayMetrics.density);
        }
        return screenScale;
    }

    private static float convertUnit(int unit, float value, DisplayMetrics displayMetrics) {
        if (displayMetrics == null) {
            return 0;
        }

        switch (unit) {
            case UNIT_DIP:
            case UNIT_SP: {
                return TypedValue.applyDimension(unit, value, displayMetrics);
            }
            case UNIT_PX_TO_DP: {
                return value / displayMetrics.density;
            }
            case UNIT_PX_TO_SP: {
                return value / displayMetrics.scaledDensity;
            }
            case UNIT_PERCENT_HEIGHT: {
                // The value is scaled by getScreenScale before the dip conversion; 10 on the
                // screen above stays 10 dp, which is 30 px.
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        value * getScreenScale(), displayMetrics);
            }
            default:
                break;
        }
        return 0;
    }


    private static void ensureMetrics() {
        // Metrics load only once. While BasicConfig has no context, each later call tries again.
        if (displayMetrics == null) {
            Context context = BasicConfig.getInstance().getContext();
            if (context != null) {
                initMetrics(context);
            }
        }
    }

    public static void initMetrics(Context context) {
        // The first non-null context wins, and later calls do nothing.
        if (displayMetrics == null && context != null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
    }

    public static Rect getScreenRect() {
        ensureMetrics();
        if (displayMetrics == null) {
            // An all-zero Rect stands for unknown metrics.
            return new Rect();
        }
        Rect rect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        return rect;
    }
}
