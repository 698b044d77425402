package com.yy.permission.sdk;

import static lanvivan.FromAppStart.idleFor;
import static lanvivan.FromAppStart.openHome;
import static lanvivan.FromAppStart.row;
import static lanvivan.FromAppStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yy.permission.sdk.accessibilityopen.ToastTransparentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ads.impl.base.R;
import backend.BackendServer;
import lanvivan.AppTestRunner;

/** The guide popup that the home's Assist tab opens over the notification-access settings. */
@RunWith(AppTestRunner.class)
public class GuidePopupTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /** The launcher, its Free Fire tile, then the Assist tab's Game Mode switch, switched on. */
    private static Intent switchOnGameMode(Application app) throws Exception {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "NotificationAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), settings);

        RecyclerView assists = openHome().findViewById(com.dorvarex.lanvivan.ff.R.id.fragment_game_detail_rcv);
        waitUntil(() -> row(assists, "Game Mode") != null);
        row(assists, "Game Mode").findViewById(com.dorvarex.lanvivan.ff.R.id.item_game_assist_sb).performClick();

        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        return popup;
    }

    private static ToastTransparentActivity open(Intent intent) {
        ToastTransparentActivity popup = Robolectric.buildActivity(ToastTransparentActivity.class, intent).setup().get();
        idleFor(1000);
        return popup;
    }

    @Test
    public void assistTabOpensThePopupWhichShowsTheGuideRemembersDontShowAgainAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = switchOnGameMode(app);
        assertEquals(ToastTransparentActivity.class.getName(), intent.getComponent().getClassName());

        ToastTransparentActivity popup = open(intent);
        View guide = ((ViewGroup) popup.findViewById(R.id.content_view)).getChildAt(0);
        assertEquals(app.getString(com.dorvarex.lanvivan.ff.R.string.ff_gamemode_permission_guide_desc),
                ((TextView) guide.findViewById(R.id.guide_desc)).getText().toString());
        assertEquals(app.getString(com.dorvarex.lanvivan.ff.R.string.ff_gamemode_permission_guide_button),
                ((TextView) guide.findViewById(R.id.got_it)).getText().toString());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.toggle_view).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.do_not_again).getVisibility());
        guide.findViewById(R.id.got_it).performClick();
        assertTrue(popup.isFinishing());

        // From the second time on, the popup offers "don't show again"; once ticked it is not shown.
        popup = open(intent);
        CheckBox notAgain = ((ViewGroup) popup.findViewById(R.id.content_view)).getChildAt(0).findViewById(R.id.do_not_again);
        assertEquals(View.VISIBLE, notAgain.getVisibility());
        assertFalse(popup.isFinishing());
        notAgain.performClick();
        assertTrue(open(intent).isFinishing());
    }
}
