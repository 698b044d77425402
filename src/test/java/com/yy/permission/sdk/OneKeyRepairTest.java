package com.yy.permission.sdk;

import static lanvivan.FromAppStart.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.yy.permission.sdk.accessibilityopen.ToastTransparentActivity;
import com.yy.permission.sdk.ui.OneKeyPermissionActivity;
import com.yy.permission.sdk.ui.OneKeyPermissionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.atomic.AtomicReference;

import ads.impl.base.R;
import lanvivan.AppTestRunner;

/** The one-key fix: scans the session's permissions, walks the missing ones through their guides, reports. */
@RunWith(AppTestRunner.class)
public class OneKeyRepairTest {

    private Application app;
    private final AtomicReference<Boolean> result = new AtomicReference<>();

    @Before
    public void setUp() {
        PermissionSdkState.reset();
        app = RuntimeEnvironment.getApplication();
        OneKeyPermissionActivity.setResultCallback(result::set);
    }

    private ActivityController<OneKeyPermissionActivity> launch() {
        OneKeyPermissionController.getInstance(app).launch(app, 1, 1, "Game helper");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OneKeyPermissionActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<OneKeyPermissionActivity> controller = Robolectric.buildActivity(OneKeyPermissionActivity.class, intent).setup();
        idleFor(1500);
        return controller;
    }

    private static String text(OneKeyPermissionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void missingPermissionsAreWalkedThroughTheirGuidesAndTheResultIsReported() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<OneKeyPermissionActivity> controller = launch();
        OneKeyPermissionActivity activity = controller.get();
        assertEquals("Some permissions are off", text(activity, R.id.introduce_tips));

        // a tap on the portal starts the repair: the overlay settings open with the guide popup over them
        activity.findViewById(R.id.one_key_circle).performClick();
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToastTransparentActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Game helper", popup.getStringExtra("onekey_function"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // the user switches it on and comes back; usage access opens next and is left off
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        controller.pause().resume();
        idleFor(3000);
        assertEquals(Boolean.FALSE, result.get());
        assertEquals("Switch them on by hand", text(activity, R.id.introduce_tips));

        activity.findViewById(R.id.one_key_circle).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withEverythingGrantedTheRepairSucceedsAtOnce() {
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((android.app.usage.UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                android.app.usage.UsageStatsManager.INTERVAL_BEST,
                org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).build());
        OneKeyPermissionActivity activity = launch().get();
        assertEquals(Boolean.TRUE, result.get());
        assertEquals("All permissions are on", text(activity, R.id.introduce_tips));
    }
}
