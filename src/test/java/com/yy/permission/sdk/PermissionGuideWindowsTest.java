package com.yy.permission.sdk;

import static lanvivan.FromAppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.permission.sdk.permissionguide.FloatingActivity;
import com.yy.permission.sdk.permissionguide.FloatingGuideManager;
import com.yy.permission.sdk.permissionguide.GuideInfo;
import com.yy.permission.sdk.permissionguide.GuideViewBuilder;
import com.yy.permission.sdk.ui.MIUIGuideActivity;
import com.yy.permission.sdk.ui.widget.CheckFloatWindowPermissionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ads.impl.base.GuideConfig;
import ads.impl.base.GuideLauncher;
import ads.impl.base.R;
import lanvivan.AppTestRunner;

/** The ROM guide screens, the step guide window, the floating guide and the overlay probe. */
@RunWith(AppTestRunner.class)
public class PermissionGuideWindowsTest {

    private Application app;

    @Before
    public void setUp() {
        PermissionSdkState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    @Test
    public void onMiuiV5TheOverlayGuideOpensTheNumberedMiuiScreenWithTheSceneProductName() {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V5");
        GuideConfig config = new GuideConfig();
        config.setGuideType(1);
        new GuideLauncher().launchGuide(app, config);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MIUIGuideActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MIUIGuideActivity.TYPE_MIUI_SETTINGS_LIST, started.getIntExtra("guide_type", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // the step bar of the step guide is shown over it
        assertEquals(1, windows().size());
        MIUIGuideActivity screen = Robolectric.buildActivity(MIUIGuideActivity.class, started).setup().get();
        ViewGroup steps = screen.findViewById(R.id.miui_guide_permission);
        assertEquals(View.VISIBLE, steps.getVisibility());
        assertEquals("3. Switch on LanviVan", ((TextView) steps.getChildAt(2)).getText().toString());

        screen.findViewById(R.id.miui_guide_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void defaultGuideShowsTheStepWindowThatHidesOnHomeKeyAndAfter30Seconds() {
        new GuideLauncher().launchGuide(app, null);
        idle();
        assertEquals(2, windows().size());
        TextView tip = windows().get(0).findViewById(common.R.id.oper_step_tips_style_one);
        assertEquals("Find LanviVan and switch it on", tip.getText().toString());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(windows().isEmpty());

        new GuideLauncher().launchGuide(app, null);
        idle();
        assertEquals(2, windows().size());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        idle();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void floatingGuideIsAWindowWithOverlayPermissionElseAnActivity() {
        GuideViewBuilder builder = new GuideViewBuilder(app, null);
        ShadowSettings.setCanDrawOverlays(true);
        FloatingGuideManager.getInstance(app).show(new GuideInfo(GuideInfo.TYPE_CONTENT, builder), builder);
        assertEquals(1, windows().size());
        assertNotNull(windows().get(0).findViewById(R.id.guide_tips_items));
        FloatingGuideManager.getInstance(app).dismiss();
        assertTrue(windows().isEmpty());

        ShadowSettings.setCanDrawOverlays(false);
        FloatingGuideManager.getInstance(app).show(new GuideInfo(GuideInfo.TYPE_CONTENT, builder), builder);
        assertTrue(windows().isEmpty());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatingActivity.class.getName(), started.getComponent().getClassName());
        FloatingActivity activity = Robolectric.buildActivity(FloatingActivity.class, started).setup().get();
        ViewGroup content = activity.findViewById(R.id.content_view);
        assertNotNull(content.getChildAt(0).findViewById(R.id.toggle_view));
        assertFalse(activity.isFinishing());
        FloatingGuideManager.getInstance(app).dismiss();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overlayProbeReportsSuccessOnceItsWindowGetsFocusAndCancelStopsIt() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        CheckFloatWindowPermissionView probe = CheckFloatWindowPermissionView.getInstance(app);
        probe.setCallback(result::set).start();
        for (int i = 0; i < 40 && windows().isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(windows().contains(probe));

        probe.dispatchWindowFocusChanged(true);
        idle();
        assertEquals(Boolean.TRUE, result.get());
        assertFalse(windows().contains(probe));

        result.set(null);
        probe.start();
        probe.cancel();
        Thread.sleep(1500);
        idle();
        assertFalse(windows().contains(probe));
        assertEquals(null, result.get());
    }
}
