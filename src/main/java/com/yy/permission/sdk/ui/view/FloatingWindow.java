package com.yy.permission.sdk.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * One view shown as an overlay window through the WindowManager.
 */
public class FloatingWindow {

    private final WindowManager windowManager;
    private final View view;
    private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private boolean showing;

    public FloatingWindow(Context context, View view) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = view;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        setWindowType(0);
    }

    /**
     * 0 selects the overlay type of the running system; any other value is used as the window
     * type itself.
     */
    public void setWindowType(int type) {
        if (type == 0) {
            type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.type = type;
    }

    public void setFlags(int flags) {
        layoutParams.flags = flags;
    }

    public void setSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
    }

    public void setPosition(int gravity, int x, int y) {
        layoutParams.gravity = gravity;
        layoutParams.x = x;
        layoutParams.y = y;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /** Does nothing while shown; a refused window (no overlay permission) is reported and not shown. */
    public void show() {
        if (showing) {
            return;
        }
        try {
            windowManager.addView(view, layoutParams);
            showing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
