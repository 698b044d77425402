/*
 * A transparent activity sends the user to the system accessibility settings and polls, once per
 * checkIntervalMillis, whether the accessibility service is enabled. Callers start it through
 * launchAccessibilitySettings, which stores the callback in a static field before any instance
 * exists. When a poll sees the service on, it relaunches this activity with the finish action on a
 * cleared task and posts the stored callback once to mainHandler. The firstCome flag is cleared in
 * onStop, so the next onResume finishes the activity when the user comes back. Every way of
 * finishing, and onDestroy, runs freeTimeTask so the polling executor is shut down.
 */
package com.yy.permission.sdk.accessibilityopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ads.impl.base.GuideLauncher;
import common.OemSettingsHelper;
import ads.impl.base.PermissionUtils;
import ads.impl.base.R;

/**
 * 这个Activity 是一个透明的 Activity, 功能是跳转到系统辅助功能设定页,
 * 并定时检查辅助功能是否已开启 (每秒一次, 最多 120 次).
 * 从设定页返回, 或者检查到已开启时, 结束自己.
 */
public class AccessibilityFacadeActivity extends Activity {

    private final static String TAG = "AccessibilityFacadeActivity";

    private static final String KEY_ACTION = "action";
    /**
     * When this is the action extra, onCreate and onNewIntent finish the activity at once instead
     * of opening settings.
     */
    private static final String ACTION_FINISH_SELF = "action_finis_self";
    private static final String ACTION_START_ACCESSIBILITY_SETTING = "action_start_accessibility_setting";
    private static final String KEY_SHOULD_CALLBACK = "should_callback";
    private static final String KEY_REQUEST_FROM = "request_from";

    /**
     * Stays true until the first onStop, when settings covers this activity; onResume finishes the
     * activity only once it is false.
     */
    private boolean firstCome = true;

    /**
     * Counts failed polls; it is reset on each new schedule, so a timeout always measures from the
     * latest start.
     */
    private int checkCount = 0;
    /**
     * With a 1000 ms period, polling gives up after 121 failed checks, about two minutes.
     */
    private int maxCheckCount = 120;
    private long checkIntervalMillis = 1000;
    private long retryIntervalMillis = 1000;

    private Runnable timeTask;

    private static Runnable dismissRunnable;
    private boolean shouldCallback;

    /**
     * Kept so the background poll can check the service and start the finish intent with this
     * activity's context.
     */
    private Activity activity;
    private Toast toast;
    ScheduledThreadPoolExecutor executor;
    /**
     * Static so the callback survives from the launch call, made before any instance exists, to
     * the poll that fires it; a second launch replaces an earlier, unfired callback.
     */
    private static OpenCallback pendingCallback;
    private static String requestFrom;

    static String getTag() {
        return TAG;
    }

    /**
     * 直接从权限声明直接跳转到辅助功能设定页，并带参数说明是否需要回调
     */
    public static void launchAccessibilitySettings(Context context, boolean shouldCallback, OpenCallback openCallback, String requestSrc) {
        // FLAG_ACTIVITY_NEW_TASK is set because the context need not be an Activity; a failure to
        // start is only printed, and the callback then never fires.
        try {
            pendingCallback = openCallback;
            requestFrom = requestSrc;
            Intent sIntent = new Intent(context, AccessibilityFacadeActivity.class);
            sIntent.putExtra(KEY_ACTION, ACTION_START_ACCESSIBILITY_SETTING);
            sIntent.putExtra(KEY_SHOULD_CALLBACK, shouldCallback);
            sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any pending dismiss runnable first, then asks the activity to finish itself.
     */
    public static void finishAll(Context context) {
        cancelPendingDismiss();

        sendFinishIntent(context);
    }

    /**
     * Finishes by starting the activity with the finish action, so whichever instance receives it,
     * in onCreate or onNewIntent, calls finishCurrentActivity.
     */
    public static void sendFinishIntent(Context context) {
        try {
            Intent intent = new Intent();
            intent.putExtra(KEY_ACTION, ACTION_FINISH_SELF);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, AccessibilityFacadeActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that first loads
     * this class, so callbacks land on the main thread only if the class is first used there.
     */
    private static Handler mainHandler = new Handler();

    private static void cancelPendingDismiss() {
        if (mainHandler != null && dismissRunnable != null) {
            mainHandler.removeCallbacks(dismissRunnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessibility_super_transparent_view);
        activity = this;
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            String action = intent.getStringExtra(KEY_ACTION);
            shouldCallback = intent.getBooleanExtra(KEY_SHOULD_CALLBACK,false);
            // A finish request ends here, before settings are opened or polling starts.
            if (ACTION_FINISH_SELF.equals(action)) {
                finishCurrentActivity();
                return;
            }
        }
        Log.d(TAG, "== isFirstCome " + firstCome + "this=" + this);
        // Resets the state for a fresh launch so that onResume does not finish the activity right
        // away.
        firstCome = true;
        checkCount = 0;
        openAccessibilitySettings();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " onRestart");

        Logger.log(TAG, "== onRestart ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(TAG, "== onStop ");
        Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " onStop" + this.firstCome);
        Logger.log(TAG, "onStop   == isFirstCome " + firstCome + "this=" + this);
        // The first stop comes when the settings page covers this activity; clearing the flag arms
        // onResume to finish on return.
        if (firstCome) {
            firstCome = false;
        }
    }

    private void openAccessibilitySettings() {
        try {
            Intent intent = null;
            // On OEM devices the generic settings action is used and a guide is launched 500 ms
            // later; otherwise the helper supplies the intent. If starting fails, the activity
            // finishes without polling.
            if (OemSettingsHelper.isOemDevice()) {
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new GuideLauncher().launchGuide(AccessibilityFacadeActivity.this,null);
                    }
                }, 500L);
            } else {
                intent = OemSettingsHelper.getSettingsIntent(this);
            }
            startActivity(intent);
            // Polling starts only after settings has been started, and its first check runs at
            // once.
            startCheckAccessibilityOpen();
        } catch (Exception e) {
            e.printStackTrace();
            finishCurrentActivity();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " onNewIntent");
        // The should_callback extra is read from every new intent that has extras, not only from
        // launch intents.
        if (intent != null && intent.getExtras() != null) {
            String action = intent.getStringExtra(KEY_ACTION);
            shouldCallback = intent.getBooleanExtra(KEY_SHOULD_CALLBACK,false);
            if (ACTION_FINISH_SELF.equals(action)) {
                Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " onNewIntent finish");
                finishCurrentActivity();
            }
        }
        Logger.log(TAG, "== onNewIntent ");
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(TAG, "== onResume ");
        Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " onResume " + this.firstCome);
        // The first resume after onCreate is skipped; any resume after an onStop means the user
        // left settings, so the activity finishes.
        if (!firstCome) {
            cancelPendingDismiss();
            finishCurrentActivity();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " onDestroy");
        freeTimeTask();
        super.onDestroy();
    }


    private void finishCurrentActivity() {
        Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " finishCurrentActivity");
        // Stops polling before finishing so the executor thread does not outlive the activity.
        freeTimeTask();
        finish();
    }


    private void startCheckAccessibilityOpen() {
        Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " startCheckAccessibilityOpen");
        // Releasing first means a repeated start never leaves an older executor running beside the
        // new one.
        freeTimeTask();
        initTimeTask();
        executor.scheduleAtFixedRate(timeTask, 0,
                checkIntervalMillis, TimeUnit.MILLISECONDS);

    }


    private void initTimeTask() {
        // A new single-thread executor per start; timeTask runs on its thread, not on the main
        // thread.
        executor = new ScheduledThreadPoolExecutor(1);
        Log.d(TAG, "== initTimeTask " + this);
        checkCount = 0;
        timeTask = new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                Logger.log(getTag(), "== isAccessibilitySettingsOn checking " );
                Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " isAccessibilitySettingsOn checking" + currentTime);
                // Runs on the executor thread, using the activity field as context.
                boolean isOn = PermissionUtils.isAccessibilityServiceEnabled(activity);
                if (isOn) {
                    Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " isAccessibilitySettingsOn checking is ok");
                    // 已经开启了，则重新拉起本页面并结束自己
                    Logger.log(getTag(), "== isAccessibilitySettingsOn checking  It is ok....");
                    // Shutting down from inside the task lets this run finish but cancels every
                    // later periodic run.
                    freeTimeTask();

                    try {
                        Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " isAccessibilitySettingsOn checking is ok goto");
                        Logger.log(getTag(), "== isAccessibilitySettingsOn checking  It is ok then goto ");
                        Intent intent = new Intent();
                        intent.putExtra(KEY_ACTION, ACTION_FINISH_SELF);
                        // CLEAR_TASK clears the task that holds this activity, and the new
                        // instance's onCreate sees the finish action and ends at once.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setClass(activity, AccessibilityFacadeActivity.class);
                        activity.startActivity(intent);
                        Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " isAccessibilitySettingsOn checking is ok goto ----");
                    } catch (Exception e) {
                        Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " isAccessibilitySettingsOn checking is ok goto fail");
                        e.printStackTrace();
                    }

                    // Fires at most once, on the main thread.
                    if (shouldCallback && pendingCallback != null){
                        // Copying to a local and clearing the static field first keeps a later
                        // poll from firing the same callback again.
                        final OpenCallback callback = pendingCallback;
                        pendingCallback = null;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(true);
                            }
                        });
                    }
                    return;
                }
                // Example: checkCount starts at 0; the 121st failed check makes it 121, and 121 >
                // 120 stops polling. No callback is posted and the activity is not finished on
                // timeout.
                checkCount++;
                if (checkCount > maxCheckCount) {
                    Logger.log(getTag(), "== isAccessibilitySettingsOn checking  It is time out now");
                    Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " isAccessibilitySettingsOn checking It is time out now");
                    freeTimeTask();
                }
                long endTime = System.currentTimeMillis();

                Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " isAccessibilitySettingsOn checking end " + endTime + " and run time ----" + (endTime - currentTime));

            }
        };
    }


    /**
     * Can be called repeatedly: nulling executor makes later calls skip the shutdown.
     */
    private void freeTimeTask() {
        Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " freeTimeTask");
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (timeTask != null) {
            timeTask = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log("PermissionTest", "permission test " + "AccessibilityFacadeActivity" + " onSaveInstanceState");
    }

    /**
     * In the code shown, onResult is only ever called with true, after the service is found
     * enabled.
     */
    public interface OpenCallback {
        void onResult(boolean success);
    }
}
