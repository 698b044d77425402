/*
 * Broadcast receiver that reacts to screen-off and close-system-dialogs broadcasts. Screen off
 * hides SuperPermissionGuide. For system dialogs, the reason extra decides: the home key hides the
 * guide and calls openAccessibilityGuide, recent apps and assist only hide it, lock only calls
 * openAccessibilityGuide, and any other reason does nothing.
 */
package com.yy.permission.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yy.permission.sdk.accessibilityopen.AccessibilityFacadeActivity;
import com.yy.permission.sdk.ui.SuperPermissionGuide;

import ads.impl.base.PermissionUtils;

public class AccessibilityHomeKeyReceiver extends BroadcastReceiver {

    private static final String TAG = "HomeKeyReceiver";
    private static final String EXTRA_REASON = "reason";
    private static final String REASON_RECENT_APPS = "recentapps";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_LOCK = "lock";
    private static final String REASON_ASSIST = "assist";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // hide the guide ui
            SuperPermissionGuide.getInstance().hide();
        }
        // Checked separately from the screen-off branch; because the two actions differ, each
        // broadcast runs at most one of them.
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(EXTRA_REASON);
            Log.d(TAG,"reason "+reason);
            if (REASON_HOME_KEY.equals(reason)) {
                SuperPermissionGuide.getInstance().hide();
                openAccessibilityGuide(context);
            }else if(REASON_RECENT_APPS.equals(reason)){
                SuperPermissionGuide.getInstance().hide();
            }else if(REASON_LOCK.equals(reason)){
                openAccessibilityGuide(context);
            }else if(REASON_ASSIST.equals(reason)){
                SuperPermissionGuide.getInstance().hide();
            }
        }
    }

    private void openAccessibilityGuide(Context context) {
        //only while the accessibility service is not enabled
        if (!PermissionUtils.isAccessibilityServiceEnabled(context)) {
            AccessibilityFacadeActivity.finishAll(context);
        }
    }


}
