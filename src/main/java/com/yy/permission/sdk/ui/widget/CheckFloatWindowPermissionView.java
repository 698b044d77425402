/*
 * Detects whether the app may show an overlay window by repeatedly attaching a small view to the
 * WindowManager and waiting for that view to receive a window focus change. start() resets the
 * state and launches a Timer that, after one second and then every 200 ms, posts a remove followed
 * by an add of the view to the main thread. The first focus change marks the check as done, stops
 * the timer, removes the view and reports success through ResultCallback. cancel() ends the check
 * without a callback. The flags isShowing and isDismissed are shared by the timer thread, the main
 * thread and callers, and are read and written under lock.
 */
package com.yy.permission.sdk.ui.widget;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckFloatWindowPermissionView extends LinearLayout {
    private final String TAG = CheckFloatWindowPermissionView.class.getSimpleName();
    private ResultCallback callback = null;
    /**
     * Single shared instance, created on the first getInstance call; it keeps the Context passed
     * that first time, and contexts passed later are ignored.
     */
    private static CheckFloatWindowPermissionView instance;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * True while the view is taken to be attached; it is set and cleared only inside the
     * main-thread runnables of showView and hideView, so add and remove are not repeated.
     */
    private Boolean isShowing = false;
    /**
     * Set once a check has ended, by focus or by cancel(); every tick and every posted show tests
     * it so that nothing is attached after that point, and start() clears it.
     */
    private Boolean isDismissed = false;
    /** Guards isShowing and isDismissed; the flags themselves are reassigned, so they cannot. */
    private final Object lock = new Object();
    private Handler handler = new Handler(Looper.getMainLooper());
    private Timer timer = null;
    /**
     * The first tick comes delayMillis after start and later ticks come every periodMillis, so the
     * first attach is attempted at 1000 ms and then every 200 ms.
     */
    private final long delayMillis = 1000;
    private final long periodMillis = 200;
    /**
     * Tick limit; at Integer.MAX_VALUE and 200 ms per tick it would take about 13 years, so in
     * practice ticks end through focus or cancel().
     */
    private int maxCheckCount = Integer.MAX_VALUE;
    private int curCheckCount = 0;

    private CheckFloatWindowPermissionView(Context context) {
        super(context);
        init();
    }

    /**
     * 单例获取
     */
    public static synchronized CheckFloatWindowPermissionView getInstance(Context context) {
        // Both the method and the inner block lock on the class, so at most one instance is
        // created.
        if (instance == null) {
            synchronized (CheckFloatWindowPermissionView.class) {
                if (instance == null) {
                    instance = new CheckFloatWindowPermissionView(context);
                }
            }
        }
        return instance;
    }

    private void init() {
        initWindowManager();
        // A tap removes the overlay, but the timer keeps running, so the next tick adds the view
        // again unless the check has ended.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView();
            }
        });
    }

    /**
     * True when the top activity of the first running task belongs to this app's package; false
     * when no task is returned.
     */
    private boolean isTopActivityOwnPackage() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        if (!runningTaskInfo.isEmpty()) {
            ComponentName cn = runningTaskInfo.get(0).topActivity;
            Logger.d(TAG, "======================================topActivity:" + cn.getPackageName());
            return cn.getPackageName().equals(getContext().getPackageName());
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // The flag test and the set happen under lock, so a concurrent tick or a second focus
        // event cannot report twice; the callback runs on the main thread while lock is held.
        synchronized (lock) {
            Logger.d(TAG, "======================================onWindowFocusChanged:" + isDismissed);

            if (isDismissed) {
                return;
            }

            isDismissed = true;

            stopTimer();
            hideView();

            if (null != callback) {
                callback.onResult(true);
            }
        }
    }

    private void startTimer() {
        // Cancels any earlier Timer first so that only one tick loop runs.
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked before lock is taken; at the limit the loop stops and the view is
                // removed without any callback.
                if (curCheckCount == maxCheckCount) {
                    Logger.d(TAG, "======================check max return");
                    stopTimer();
                    hideView();
                    return;
                }
                synchronized (lock) {
                    if (isDismissed) {
                        stopTimer();
                        hideView();
                    } else {
                        // Posts a remove and then an add; the main looper runs them in that order,
                        // so the view is detached and reattached and gets another chance to gain
                        // focus.
                        hideView();
                        showView();
                        curCheckCount++;
                        Logger.d(TAG, "======================check count :" + curCheckCount);
                    }
                }
            }
        }, delayMillis, periodMillis);
    }

    private void stopTimer() {
        if (handler != null) {
            // Drops every runnable still pending on the shared handler, including earlier show and
            // hide posts; callers post a fresh hideView after this.
            handler.removeCallbacksAndMessages(null);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void initWindowManager() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = getWmParams();
    }

    private WindowManager.LayoutParams getWmParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT before that; both need the
        // overlay permission, so addView fails until it is granted.
        params.type = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }

    private void showView() {
        // Window calls run on the main thread; the dismissed test inside the runnable catches a
        // cancel or focus change that happened after posting.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (isDismissed) {
                        hideView();
                        return;
                    }

                    if (isShowing) {
                        return;
                    }
                    // isShowing becomes true even when addView throws; the next hideView then
                    // calls removeView, and that failure is caught the same way.
                    isShowing = true;
                    try {
                        windowManager.addView(CheckFloatWindowPermissionView.this, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.d(TAG, "=======================================show");
                }
            }
        });
    }

    private void hideView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Nothing to remove when the view was never added or has already been removed.
                    if (!isShowing) {
                        return;
                    }
                    isShowing = false;
                    try {
                        windowManager.removeView(CheckFloatWindowPermissionView.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.d(TAG, "=======================================hide");
                }
            }
        });
    }

    /**
     * 开始
     */
    public void start() {
        Logger.d(TAG, "======================================start");
        // Clears the flag and counter, drops pending posts and the old timer, removes a shown view
        // and then starts a new tick loop.
        synchronized (lock) {
            isDismissed = false;
            curCheckCount = 0;
            stopTimer();
            hideView();
            startTimer();
        }
    }

    /**
     * 取消
     */
    public void cancel() {
        Logger.d(TAG, "======================================cancel");
        synchronized (lock) {
            // Ends the check without calling the callback, so a later focus change returns at
            // once.
            isDismissed = true;
            stopTimer();
            hideView();
        }
    }

    public int getCurCheckCount() {
        return curCheckCount;
    }

    /**
     * 设置结果回调
     */
    public CheckFloatWindowPermissionView setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 结果回调
     */
    public interface ResultCallback {
        /**
         * In this class onResult is only ever passed true; cancel and the tick limit end silently.
         */
        void onResult(boolean isSuccess);
    }
}
