package ads.impl.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;

import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.dorvarex.lanvivan.gamehelper.ffhelper.record.ScreenRecordFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.FFDataTask;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.AirLineFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.CloseFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.FFFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.GameHighlightTipFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.GameModeTipFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.GameSettingFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.ResMapFragment;
import com.dorvarex.lanvivan.home.repo.bean.GameDataUtil;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.RunCircleFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.SensitivityTipFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.VideoPreviewFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.VideoPreviewItemFragment;
import com.lody.virtual.client.core.VCore;
import com.dralavio.ypermission.PermissionApplyDialogFragment_v4;

import java.lang.reflect.Field;

/**
 * Hooks activity lifecycle inside the hosted package to drive recording and to add an overlay
 * fragment when the listed main activity is created.
 */
public class VirtualWindow {
    private final static String TAG = "VirtualWindow";
    /**
     * Set on every resume and cleared only when that same activity is destroyed; null when none is
     * current.
     */
    @Nullable
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity = null;
    /**
     * True only between a pause and the next resume of the listed main activity;
     * onActivityInfoChecked reads it.
     */
    private boolean ffMainActive = false;
    private String packageName;
    private Context context;

    public VirtualWindow(String pkg, Application context) {
        this.packageName = pkg;
        PackageInfo packageInfo = PackageManagerProxy.getInstance().getPackageInfo(pkg, 0, 0);
        Logger.debug(TAG, "The virtual pkg name is : " + packageName + ",version:" + packageInfo.versionName);

        try {

            // Fragment.instantiate checks this static cache before loading a class by name through
            // the activity's class loader, so entries here let the framework re-create these
            // fragments by name. Any failure, such as the field being absent, skips registration
            // silently.
            Field sClassMapField = Fragment.class.getDeclaredField("sClassMap");
            sClassMapField.setAccessible(true);
            ArrayMap<String, Class<?>> sClassMap = (ArrayMap<String, Class<?>>) sClassMapField.get(null);
            sClassMap.put(FFFragment.class.getCanonicalName(), FFFragment.class);
            sClassMap.put(ResMapFragment.class.getCanonicalName(), ResMapFragment.class);
            sClassMap.put(RunCircleFragment.class.getCanonicalName(), RunCircleFragment.class);
            sClassMap.put(ScreenRecordFragment.class.getCanonicalName(), ScreenRecordFragment.class);
            sClassMap.put(VideoPreviewFragment.class.getCanonicalName(), VideoPreviewFragment.class);
            sClassMap.put(VideoPreviewItemFragment.class.getCanonicalName(), VideoPreviewItemFragment.class);
            sClassMap.put(GameModeTipFragment.class.getCanonicalName(), GameModeTipFragment.class);
            sClassMap.put(GameSettingFragment.class.getCanonicalName(), GameSettingFragment.class);
            sClassMap.put(GameHighlightTipFragment.class.getCanonicalName(), GameHighlightTipFragment.class);
            sClassMap.put(SensitivityTipFragment.class.getCanonicalName(), SensitivityTipFragment.class);
            sClassMap.put(CloseFragment.class.getCanonicalName(), CloseFragment.class);
            sClassMap.put(AirLineFragment.class.getCanonicalName(), AirLineFragment.class);
            sClassMap.put(com.bumptech.glide.manager.RequestManagerFragment.class.getCanonicalName(), com.bumptech.glide.manager.RequestManagerFragment.class);
            sClassMap.put(com.dralavio.ypermission.c.class.getCanonicalName(), com.dralavio.ypermission.c.class);
            sClassMap.put(PermissionApplyDialogFragment_v4.class.getCanonicalName(), PermissionApplyDialogFragment_v4.class);

        } catch (Throwable tr) {
            ;
        }
        // Callbacks go on the passed Application; the context field is filled later, lazily.
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                onActivityResumed2(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                onActivityPaused2(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                onActivityCreated2(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // Dropping saved fragment state means a restored activity starts without the
                // fragments added here instead of re-creating them from the bundle.
                if (outState != null) {
                    outState.remove("android:fragments");
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A later activity may already have replaced the reference, so clear it only when
                // it still points at the one being destroyed.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    public void onActivityPaused2(Activity activity) {
        String name = activity.getClass().getName();
        Logger.debug(TAG, "The activity onPaused name is： " + name);
        // Leaving the main activity pauses the game-data task and marks it paused.
        switch (name) {
            case "com.dts.freefireth.FFMainActivity":
                pauseRecord();
                PlayTimeTask.pause();
                ffMainActive = true;
                break;
            default:
                break;
        }
    }

    public void onActivityResumed2(Activity activity) {
        currentActivity = activity;
        String name = activity.getClass().getName();
        Logger.debug(TAG, "The activity onResumed name is： " + name);
        // Returning to it resumes the task; it starts only on create.
        switch (name) {
            case "com.dts.freefireth.FFMainActivity":
                resumeRecord();
                PlayTimeTask.resume();
                ffMainActive = false;
                break;
            default:
                break;
        }
    }

    public void onActivityCreated2(Activity activity) {
        // Only this package gets recording and the overlay.
        if ("com.dts.freefireth".equals(packageName)) {
            String name = activity.getClass().getName();
            switch (name) {
                case "com.dts.freefireth.FFMainActivity":
                    ffMainActive = false;
                    startRecord();
                    PlayTimeTask.startIfEligible();
                    GameDataUtil.INSTANCE.saveGameEnterTimeData();
                    showFFWindow(activity);
                    break;
                default:
                    break;
            }
        }
    }

    public void onActivityInfoChecked(ActivityInfo info) {
        // Pauses recording when the main activity's info is checked while it sits paused.
        if ("com.dts.freefireth.FFMainActivity".equals(info.name) && ffMainActive) {
            pauseRecord();
        }
    }

    /**
     * 展示悬浮框
     */
    private void showFFWindow(Activity activity) {

        // Only logs the class cache; a failure here does not block adding the overlay.
        try {
            Field sClassMapField = android.app.Fragment.class.getDeclaredField("sClassMap");
            sClassMapField.setAccessible(true);
            ArrayMap<String, Class<?>> sClassMap = (ArrayMap<String, Class<?>>) sClassMapField.get(null);
            Logger.debug(TAG, "fragment get sClassMap:" + sClassMap);
        } catch (Throwable tr) {
            ;
        }
        try {
            FFFragment fragment = new FFFragment();
            FragmentManager fm = activity.getFragmentManager();
            // Added on top of the activity content under tag "FFFragment"; errors are logged so
            // activity creation continues.
            fm.beginTransaction().add(android.R.id.content, fragment, "FFFragment").commit();
        } catch (Throwable tr) {
            Logger.error("VirtualWindow", "showFFWindow", tr, new Object[0]);
        }
    }

    /**
     * Android names private sub-processes as package:suffix, so any colon marks a non-main
     * process.
     */
    private boolean isMainProcess(String processName) {
        return !processName.contains(":");
    }

    /**
     * Cached after the first non-null result; while it stays null, the record methods do nothing.
     */
    private Context getAppContext() {
        if (context == null) {
            context = VCore.b().q();
        }
        return context;
    }

    private void startRecord() {
        Context context = getAppContext();
        if (context != null) {
            FFDataTask recordTask = FFDataTask.Companion.getInstance(context);
            recordTask.start();
        }
    }

    private void pauseRecord() {
        Context context = getAppContext();
        if (context != null) {
            FFDataTask recordTask = FFDataTask.Companion.getInstance(context);
            recordTask.pauseTask();
        }
    }

    private void resumeRecord() {
        Context context = getAppContext();
        if (context != null) {
            FFDataTask.Companion.getInstance(context).resumeTask();
        }
    }

    private void stopRecord() {
        Context context = getAppContext();
        if (context != null) {
            FFDataTask recordTask = FFDataTask.Companion.getInstance(context);
            recordTask.destroyTask();
        }
    }
}
