package com.yy.permission.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.yy.permission.sdk.accessibilityopen.AccessibilityFacadeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import ads.impl.base.AccessibilityServiceNames;
import lanvivan.AppTestRunner;

/** The accessibility facade: opens the settings, and brings the app back once the service is on. */
@RunWith(AppTestRunner.class)
public class AccessibilityFacadeTest {

    private Application app;

    @Before
    public void setUp() {
        PermissionSdkState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private ActivityController<AccessibilityFacadeActivity> launch(AtomicReference<Boolean> result) {
        AccessibilityFacadeActivity.launchAccessibilitySettings(app, true, result::set, "test");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AccessibilityFacadeActivity.class, intent).setup();
    }

    @Test
    public void settingsOpenAndTheCallbackFiresOnceTheServiceIsOn() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        ActivityController<AccessibilityFacadeActivity> facade = launch(result);
        Intent settings = shadowOf(facade.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + AccessibilityServiceNames.SERVICE_NAME);
        for (int i = 0; i < 30 && result.get() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, result.get());
        // the facade restarts itself to finish, which brings the app's task back
        Intent back = shadowOf(facade.get()).getNextStartedActivity();
        assertEquals(AccessibilityFacadeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Robolectric.buildActivity(AccessibilityFacadeActivity.class, back).create().get().isFinishing());
    }

    @Test
    public void onAnOemRomTheStepGuideShowsOverSettingsAndReturningOrFinishAllClosesIt() {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V10");
        ActivityController<AccessibilityFacadeActivity> facade = launch(new AtomicReference<>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // the facade's own window, the step guide and its step bar
        assertEquals(3, wm.getViews().size());

        // the user comes back from the settings without switching it on
        facade.pause().stop().restart().start().resume();
        assertTrue(facade.get().isFinishing());
        facade.pause().stop().destroy();

        AccessibilityFacadeActivity.finishAll(app);
        Intent finish = shadowOf(app).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(AccessibilityFacadeActivity.class, finish).create().get().isFinishing());
    }
}
