package com.dorvarex.lanvivan.launch;

import static lanvivan.FromAppStart.FF;
import static lanvivan.FromAppStart.idle;
import static lanvivan.FromAppStart.installGame;
import static lanvivan.FromAppStart.main;
import static lanvivan.FromAppStart.openHome;
import static lanvivan.FromAppStart.row;
import static lanvivan.FromAppStart.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.home.repo.bean.GameBannerBean;
import com.dorvarex.lanvivan.home.ui.LaunchActivity;
import com.dorvarex.lanvivan.home.viewmodel.AppLaunchViewModel;
import com.dorvarex.lanvivan.home.viewmodel.GameDetailViewModel;
import com.dorvarex.lanvivan.home.viewmodel.SensitivityViewModel;
import com.dts.freefireth.FFMainActivity;
import com.lody.virtual.client.core.VCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lanvivan.AppTestRunner;
import lanvivan.ui.activity.MainActivity;

/** Free Fire's launch from the home's Assist tab, from the app's start: launcher -> Free Fire tile -> home -> Play. */
@RunWith(AppTestRunner.class)
public class GameLaunchTest {
    private Application app;
    private ActivityController<FFMainActivity> game;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // The chosen preset's id is cached for the process; an earlier test's app may have left one.
        Field chosen = SensitivityViewModel.class.getDeclaredField("mSelectedId");
        chosen.setAccessible(true);
        chosen.set(null, "");
    }

    @After
    public void tearDown() throws Exception {
        SensitivityViewModel.Companion.setSSelectedSensitivity(null);
        if (game != null) {
            game.pause().stop().destroy();
            HomeEntriesTest.endGameProcess();
        }
    }

    @Test
    public void playStartsTheGameInTheSpaceWithItsParamsAndTheAnimationEndsWhenTheGameShows() {
        installGame(app, null);
        View home = openHome();
        RecyclerView presets = home.findViewById(R.id.sensitivity_brief_hor_rcv);
        waitUntil(() -> presets.getAdapter().getItemCount() == 4);
        row(presets, "Calm Camper").findViewById(R.id.sensitivity_brief_cl_root).performClick();
        RecyclerView assists = home.findViewById(R.id.fragment_game_detail_rcv);
        waitUntil(() -> row(assists, "Run Circle") != null);
        row(assists, "Run Circle").findViewById(R.id.item_game_assist_sb).performClick();

        play(home);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FFMainActivity.class.getName(), started.getComponent().getClassName());
        Intent animation = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), animation.getComponent().getClassName());
        assertEquals(app.getPackageName(), started.getComponent().getPackageName());
        assertTrue(VCore.get().n(FF));

        Bundle initParam = VCore.get().getArguments(FF, 0);
        assertEquals("initParam", initParam.getString("method"));
        assertTrue(initParam.getString("assistCheckIds").contains("tool_airline"));
        assertTrue(initParam.getString("assistCheckIds").contains("tool_moveassistant"));
        assertEquals(1, initParam.getInt("GAME_RECORD_OPTION_KEY"));
        assertEquals(70, ByteBuffer.wrap(initParam.getByteArray("FF_SENSITIVITY_DATA")).getInt());

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, animation).setup().get();
        LinearLayout items = launch.findViewById(R.id.fragment_game_launch_ll_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            names.add(((TextView) items.getChildAt(i).findViewById(R.id.launch_item_tv)).getText().toString());
        }
        assertEquals(Arrays.asList("Run Circle", "Air Line", "Sensitivity"), names);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1f, items.getChildAt(2).findViewById(R.id.launch_item_iv_tick).getScaleX(), 0f);
        // after the background, the launching animation plays to its end, where it is left at 45%
        LottieAnimationView launching = launch.findViewById(R.id.fragment_game_launch_lav_launching);
        waitUntil(() -> launching.getComposition() != null && !launching.isAnimating());
        assertEquals(0.45f, launching.getProgress(), 0.02f);
        assertTrue(loading());
        assertFalse(launch.isFinishing());

        game = Robolectric.buildActivity(FFMainActivity.class, started).setup();
        idle();
        assertFalse(loading());
        assertTrue(launch.isFinishing());

        // Play again while the game runs in the space: it comes back without the loading state.
        play(home);
        assertFalse(loading());

        // Once the game has been entered, a home shows the launch banners before the introductions.
        openHome();
        Fragment again = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_GAME_HOME);
        waitUntil(() -> firstBannerId(again) != null);
        assertEquals("b2", firstBannerId(again));
    }

    @Test
    public void aGameThatNeverShowsEndsItsLoadingAfterTheTimeout() {
        installGame(app, null);
        View home = openHome();
        // every assist off: the "Default" preset and Air Line, on by default
        RecyclerView presets = home.findViewById(R.id.sensitivity_brief_hor_rcv);
        waitUntil(() -> presets.getAdapter().getItemCount() == 4);
        row(presets, "Default").findViewById(R.id.sensitivity_brief_cl_root).performClick();
        RecyclerView assists = home.findViewById(R.id.fragment_game_detail_rcv);
        waitUntil(() -> row(assists, "Air Line") != null);
        row(assists, "Air Line").findViewById(R.id.item_game_assist_sb).performClick();
        long played = SystemClock.uptimeMillis();
        play(home);
        shadowOf(app).getNextStartedActivity();
        Intent animation = shadowOf(main).getNextStartedActivity();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, animation).setup().get();
        // (the launch screen's animations move the clock too)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(played + 29_000 - SystemClock.uptimeMillis()));
        assertTrue(loading());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(loading());
        assertTrue(launch.isFinishing());

        // With no assist on, the list is not saved: a launch screen restored without it goes back.
        assertEquals(0, animation.getParcelableArrayListExtra("game_assist_list").size());
        assertTrue(Robolectric.buildActivity(LaunchActivity.class, animation).setup().recreate().get().isFinishing());
    }

    @Test
    public void aLaunchSoonAfterAnEarlierOneKeepsLoadingUntilItsOwnTimeout() throws Exception {
        installGame(app, null);
        View home = openHome();
        play(home);
        game = Robolectric.buildActivity(FFMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        assertFalse(loading());
        game.pause().stop().destroy();
        game = null;
        HomeEntriesTest.endGameProcess();
        VCore.get().killApp(FF, 0);

        // Launched again 10 s after the first: the first launch's 30 s timeout must not end this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        play(home);
        assertTrue(loading());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(loading());
    }

    @Test
    public void onAModelTheServerKeepsOutsideTheSpaceTheGameStartsOnTheDevice() {
        ShadowBuild.setModel("LV Legacy 32");
        installGame(app, null);
        View home = openHome();
        TextView warning = home.findViewById(R.id.game_warn);
        waitUntil(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals("Free Fire cannot run in LanviVan on this device yet.", warning.getText().toString());

        play(home);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName(FF, FFMainActivity.class.getName()), started.getComponent());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(VCore.get().n(FF));
    }

    @Test
    public void withoutTheGameDownloadOpensPlayElseAnyStoreElseTheWebPage() {
        View home = openHome();
        View download = home.findViewById(R.id.fragment_game_detail_tv_uninstall);
        assertEquals(View.VISIBLE, download.getVisibility());
        shadowOf(app).checkActivities(true);
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com")), "com.browser", "https");

        download.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + FF, web.getDataString());

        handle(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details")), "com.other.store", "market");
        download.performClick();
        Intent anyStore = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + FF, anyStore.getDataString());
        assertNull(anyStore.getPackage());

        handle(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details")), "com.android.vending", "market");
        download.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + FF, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void aGameWithOnly32BitCodeOffersTheBundledSupportPackage() throws Exception {
        installGame(app, "armeabi-v7a");
        View home = openHome();
        play(home);
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Install the 32-bit support", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());

        // FileProvider keeps the folders of the first app it served (an earlier test's) in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        dialog.findViewById(R.id.updateButton).performClick();
        assertFalse(dialog.isShowing());
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File copy = new File(app.getExternalFilesDir("download"), "arm_32.apk");
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", copy), install.getData());
        try (InputStream bundled = app.getAssets().open("arm_32.pak")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }

    /** Taps Play; the launch's background work runs at once. */
    private void play(View home) {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            home.findViewById(R.id.fragment_game_detail_tv_launch).performClick();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        idle();
    }

    /** The launch's loading state, as the Assist tab's launch model holds it. */
    private static String firstBannerId(Fragment home) {
        try {
            Field banners = GameDetailViewModel.class.getDeclaredField("gameBanners");
            banners.setAccessible(true);
            List<GameBannerBean> list = ((MutableLiveData<ArrayList<GameBannerBean>>) banners.get(ViewModelProviders.of(home).get(GameDetailViewModel.class))).getValue();
            return list == null || list.isEmpty() ? null : list.get(0).getId();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private boolean loading() {
        Fragment assist = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_GAME_HOME)
                .getChildFragmentManager().findFragmentByTag("Assist");
        AppLaunchViewModel model = ViewModelProviders.of(assist).get(AppLaunchViewModel.class);
        return model.getLoadingStatueLiveData().getValue().isLoading();
    }

    private void handle(Intent intent, String pkg, String scheme) {
        ComponentName handler = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(intent.getAction());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }
}
