package com.dorvarex.lanvivan.launch;

import static lanvivan.FromAppStart.FF;
import static lanvivan.FromAppStart.endGameDataTask;
import static lanvivan.FromAppStart.installGame;
import static lanvivan.FromAppStart.launchHome;
import static lanvivan.FromAppStart.row;
import static lanvivan.FromAppStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.dorvarex.lanvivan.appsflyer.AppsFlyerImpl;
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.feedback.ui.FeedbackActivity;
import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.home.ui.PluginDetailFragment;
import com.dorvarex.lanvivan.home.ui.WrapFragmentActivity;
import com.dorvarex.lanvivan.navigation.NavigationIntentParser;
import com.dorvarex.lanvivan.webview.WebViewActivity;
import com.dts.freefireth.FFMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ads.impl.base.InstallLanviVanTask;
import ads.impl.base.PlayTimeReporter;
import ads.impl.base.PlayTimeTask;
import ads.impl.base.WebParams;
import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lanvivan.AppTestRunner;
import lanvivan.ui.activity.MainActivity;

/** The home's other entries, from the app's start: deep links, the rate-us prompt, attribution events, task reports. */
@RunWith(AppTestRunner.class)
public class HomeEntriesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void deepLinksOpenAnAssistTheStoreAndAWebPage() {
        MainActivity main = launchHome();
        RecyclerView assists = main.findViewById(R.id.fragment_game_detail_rcv);
        waitUntil(() -> row(assists, "Map Pro") != null);

        NavigationIntentParser.INSTANCE.routeClick(main, Uri.parse("lanvivan://game/gameDetail?id=tool_mappro"));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PluginDetailFragment.class.getName(), detail.getStringExtra(WrapFragmentActivity.fragmentNameKey));
        assertEquals("tool_mappro", detail.getBundleExtra(WrapFragmentActivity.argsKey).getString("GAME_ID_KEY"));

        NavigationIntentParser.INSTANCE.routeClick(main, Uri.parse("lanvivan://game/appStore?packageName=com.example.game"));
        assertEquals("market://details?id=com.example.game", shadowOf(main).getNextStartedActivity().getDataString());

        NavigationIntentParser.INSTANCE.routeClick(main, Uri.parse("lanvivan://web/webview?url=http://m.appsite.example/ff/event"));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.appsite.example/ff/event", web.getStringExtra(WebParams.WEB_URL_KEY));
    }

    @Test
    public void rateUsComesOnceOnTheSecondHomeOfALaterDayAndLeadsToTheStore() {
        MainActivity main = rateUsShown();
        ShadowDialog.getLatestDialog().findViewById(com.dorvarex.lanvivan.R.id.star).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        ShadowDialog.reset();
        launchHome();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateUsLeadsToFeedback() {
        MainActivity main = rateUsShown();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.dorvarex.lanvivan.R.id.teasing).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The user first came days ago; today's first home asks nothing, the second shows the prompt. */
    private MainActivity rateUsShown() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putLong("KEY_FIRST_REG_TIME", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)).apply();
        launchHome();
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity main = launchHome();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    @Test
    public void theStartTracksStableUseAndTheHomeSendsAssistEvents() {
        List<String> events = AppsFlyerLib.getInstance().getTrackedEvents();
        assertEquals("stable_using_event", events.get(events.size() - 1));
        assertTrue(app.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).contains("INSTALL_STORE"));

        MainActivity main = launchHome();
        RecyclerView assists = main.findViewById(R.id.fragment_game_detail_rcv);
        waitUntil(() -> row(assists, "Map Pro") != null);
        row(assists, "Map Pro").findViewById(R.id.item_game_assist_sb).performClick();
        events = AppsFlyerLib.getInstance().getTrackedEvents();
        assertEquals("map_pro_feature_on_event", events.get(events.size() - 1));
    }

    @Test
    public void stableUseIsTrackedAgainOnlyOnTheNextDay() {
        int tracked = AppsFlyerLib.getInstance().getTrackedEvents().size();
        AppsFlyerImpl.Companion.getInstance().reportStableUsingEvent(app);
        assertEquals(tracked, AppsFlyerLib.getInstance().getTrackedEvents().size());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        app.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit()
                .putLong("last_launch_time", yesterday.getTimeInMillis()).apply();
        AppsFlyerImpl.Companion.getInstance().reportStableUsingEvent(app);
        assertEquals(tracked + 1, AppsFlyerLib.getInstance().getTrackedEvents().size());
    }

    @Test
    public void theCompanionAppsInstallIsReported() {
        InstallLanviVanTask.startIfLuluboxInstalled();
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.evvara.lulubox";
        shadowOf(app.getPackageManager()).installPackage(companion);
        assertFalse(InstallLanviVanTask.isFromLlbTask());

        InstallLanviVanTask.startIfLuluboxInstalled();
        waitUntil(InstallLanviVanTask::isFromLlbTask);
    }

    @Test
    public void playTimeInTheGameReportsEachTierOnItsMinute() throws Exception {
        installGame(app, null);
        PlayTimeReporter.markTaskStarted();
        MainActivity main = launchHome();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        main.findViewById(R.id.fragment_game_detail_tv_launch).performClick();
        RxJavaPlugins.setIoSchedulerHandler(null);
        ActivityController<FFMainActivity> game = Robolectric.buildActivity(FFMainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        MultiProcessSharedPref prefs = MultiProcessSharedPref.Companion.getInstance();
        try {
            minutes(10);
            waitUntil(() -> !prefs.getBoolean("usePlug_fd", true));
            assertTrue(prefs.getBoolean("usePlug_fd3", false));
            assertEquals(10, PlayTimeTask.getForegroundTime(FF, TimeUnit.MINUTES));

            game.pause();
            minutes(5);
            assertEquals(10, PlayTimeTask.getForegroundTime(FF, TimeUnit.MINUTES));
            game.resume();
            minutes(10);
            waitUntil(() -> !prefs.getBoolean("usePlug_fd3", true));
            assertTrue(PlayTimeReporter.isTaskStarted());
            minutes(10);
            waitUntil(() -> !PlayTimeReporter.isTaskStarted());
            assertEquals(30, PlayTimeTask.getForegroundTime(FF, TimeUnit.MINUTES));
        } finally {
            game.pause().stop().destroy();
            endGameProcess();
        }
    }

    private static void minutes(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(count));
    }

    /** The game's process ends with the test: its data task and play-time count go. */
    static void endGameProcess() throws Exception {
        endGameDataTask();
        PlayTimeTask.pause();
        for (String name : new String[]{"started", "paused", "store"}) {
            Field field = PlayTimeTask.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("store") ? null : false);
        }
    }
}
