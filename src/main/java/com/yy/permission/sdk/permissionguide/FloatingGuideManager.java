/*
 * Process-wide manager that shows one guide at a time, either as a window overlay or through
 * FloatingActivity. show first dismisses the previous guide and stores the new GuideInfo and
 * callback. resolveMode then picks the route: window mode adds the guide view through
 * WindowManager, and activity mode checks the current process name and launches FloatingActivity.
 * dismiss undoes whichever route was used, removing the overlay or finishing the activity that
 * FloatingActivity registered, and then clears all held state.
 */
package com.yy.permission.sdk.permissionguide;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import ads.impl.base.FloatWindowPermission;
import ads.impl.base.SamsungChecker;

public class FloatingGuideManager {


    /**
     * MODE_ACTIVITY is also passed to createLayoutParams on callbacks, where it selects frame
     * params instead of window params.
     */
    public static final int MODE_ACTIVITY = 1;
    public static final int MODE_WINDOW = 0;

    private static FloatingGuideManager instance;

    private static final int PROCESS_SERVICE = 0;
    private static final int PROCESS_WORK = 1;
    private static final int PROCESS_MAIN = 2;


    private Context context;
    /** The FloatingActivity showing the current guide, which hands itself in; dismiss finishes it. */
    Activity activity;
    private GuideInfo guideInfo;
    private GuideCallback callback;
    private View guideView;
    private WindowManager windowManager;

    private FloatingGuideManager(Context context){
        this.context = context;
    }

    public void show(GuideInfo info, final GuideCallback callback){
        // Clearing first means this manager keeps at most one overlay or activity alive.
        dismiss();
        this.guideInfo = info;
        this.callback = callback;
        int mode = resolveMode();
        dispatchMode(mode);
    }


    private int resolveMode(){
        if(needsActivityFallback()){
            return MODE_ACTIVITY;
        }else{
            return MODE_WINDOW;
        }
    }

    private void dispatchMode(int mode) {
        switch (mode){
            case MODE_WINDOW:
                // Window mode is used whenever the fallback check fails, including when the
                // overlay permission is granted.
                showWindowOverlay();
                break;
            case MODE_ACTIVITY:
                showForCurrentProcess();
                break;
        }
    }

    private void showForCurrentProcess() {
        final String processName = getCurrentProcessName(context);
        int process = modeForProcess(processName);
        handleResult(process);
    }

    private void showWindowOverlay() {
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The cast requires the callback to return WindowManager.LayoutParams for MODE_WINDOW;
        // GuideViewBuilder does so for every value other than MODE_ACTIVITY.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) callback.createLayoutParams(MODE_WINDOW);

        guideView = guideInfo.getView();
        windowManager.addView(guideView,params);
    }


    public void dismiss(){
        // Activity mode leaves guideView and windowManager null, so only the activity branch
        // applies there.
        if(guideView!=null&&windowManager!=null){
            windowManager.removeView(guideView);
        }
        if(activity!=null){
            activity.finish();
        }
        clearReferences();
    }

    private void clearReferences() {
        guideInfo = null;
        callback = null;
        activity = null;
        windowManager = null;
        guideView = null;
    }

    /**
     * The fallback is needed when the device is Samsung or runs API 24 or later, and the overlay
     * permission is missing. For example, API 23 on a non-Samsung device without the permission
     * still goes to window mode.
     */
    private boolean needsActivityFallback(){
        return (SamsungChecker.isSamsungDevice()||Build.VERSION.SDK_INT >= 24) &&
                !FloatWindowPermission.isFloatWindowPermitted(context);
    }


    /**
     * The first caller's context is kept for the process; contexts passed later are ignored.
     */
    public static FloatingGuideManager getInstance(Context context){
        if(instance == null){
            synchronized (FloatingGuideManager.class){
                if(instance == null){
                    instance = new FloatingGuideManager(context);
                }
            }

        }
        return instance;
    }


    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);
        // Returns the first running process whose pid matches this one, or null when none does.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                return processName;
            }
        }
        return processName;
    }

    /**
     * A name without a colon means the main process. For example, "app" gives PROCESS_MAIN,
     * "app:service" gives PROCESS_SERVICE, and "app:remote" gives -1. The checks use contains, so
     * "app:services" also counts as the service process.
     */
    private int modeForProcess(String processName){
        if(TextUtils.isEmpty(processName)){
            return -1;
        }
        if(!processName.contains(":")){
            return PROCESS_MAIN;
        }else if(processName.contains(":service")){
            return PROCESS_SERVICE;
        }else if(processName.contains(":work")){
            return PROCESS_WORK;
        }
        //do nothing
        return -1;
    }


    /**
     * In a known process the guide is registered under its type and shown by FloatingActivity.
     */
    private void handleResult(int result){
        switch(result){
            case -1:
                //do nothing
                break;
            default:
                // Registering by type lets FloatingActivity look up the same GuideInfo from the
                // intent extra.
                GuideRegistry.getInstance().register(guideInfo.getType(), guideInfo);
                Intent intent = new Intent(context, FloatingActivity.class);
                intent.putExtra(FloatingActivity.EXTRA_FLOAT_TYPE, guideInfo.getType());
                // A new task is needed because the stored context may not be an activity. No
                // switch extra is set, so the activity attaches the view at once.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
    }

}
