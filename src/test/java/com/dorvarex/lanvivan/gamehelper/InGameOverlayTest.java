package com.dorvarex.lanvivan.gamehelper;

import static lanvivan.FromAppStart.endGameDataTask;
import static lanvivan.FromAppStart.idle;
import static lanvivan.FromAppStart.installGame;
import static lanvivan.FromAppStart.layout;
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
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus;
import com.kyleduo.switchbutton.SwitchButton;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.CoordinateEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.GamingEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MapTypeEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MinMapOpenEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.RunCircleProgressEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.SafeDistanceEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.FFDataTask;
import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.MapImageLoader;
import com.dorvarex.lanvivan.home.ui.LaunchActivity;
import com.dts.freefireth.FFMainActivity;
import com.yy.hiidostatis.api.HiidoSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ads.impl.base.FreeFireConstantsKt;
import ads.impl.base.R;
import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lanvivan.AppTestRunner;

/** The in-game overlay, from the app's start: the launcher, then the game started in the virtual space and played. */
@RunWith(AppTestRunner.class)
public class InGameOverlayTest {
    private Application app;
    private final List<Intent> startedIntents = new ArrayList<>();
    private ActivityController<FFMainActivity> game;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        installGameOnDevice();
    }

    /** The game's process ends with the test: its activity, overlay and task go. */
    @After
    public void tearDown() throws Exception {
        if (game != null && !game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
        endGameDataTask();
    }

    @Test
    public void gameStartAddsOverlayAndTaskThatFollowsPauseAndResume() {
        // Play shows the launch screen, which the game's overlay closes once it runs
        play(null, "Run Circle", "Air Line");
        LaunchActivity launching = Robolectric.buildActivity(LaunchActivity.class, started(LaunchActivity.class)).setup().get();
        startGame();
        assertNotNull(fragment("FFFragment"));
        FFDataTask task = FFDataTask.Companion.getInstance(app);
        assertTrue(task.isAlive());
        waitUntil(launching::isFinishing);

        game.get().startMatch(1001, 100f, 500f, 100f);
        waitUntil(() -> fragment("RunCircleFragment") != null);
        assertNotNull(fragment("AirLineFragment"));
        assertNotNull(fragment("GameSettingFragment"));
        assertNull(shadowOf(app).getLatestPopupWindow());

        game.pause();
        sleep(100); // a run of the task that was under way ends
        game.get().endMatch();
        idleFor(1000);
        assertTrue(task.isGaming());
        game.resume();
        waitUntil(() -> fragment("RunCircleFragment") == null);
        assertFalse(task.isGaming());
    }

    @Test
    public void withoutSavedAssistsEveryOverlayButGameModeIsOn() {
        play(null, (String[]) null);
        startGame();
        Map<String, View> shown = watchOverlayViews();
        game.get().startMatch(1001, 100f, 500f, 100f);
        waitUntil(() -> fragment("RunCircleFragment") != null && crosshair() != null && crosshair().isShowing());
        assertNotNull(fragment("AirLineFragment"));
        idleFor(5000);
        assertFalse(shown.containsKey("GameModeTipFragment"));
    }

    @Test
    public void minimapOfAnotherMapKeepsTheRunCircle() {
        launch(null, "Run Circle", "Map Pro");
        game.get().startMatch(2001, 100f, 500f, 100f);
        waitUntil(() -> fragment("RunCircleFragment") != null);
        game.get().openMinimap(true);
        waitUntil(() -> FFDataTask.Companion.getInstance(app).getMapType() == 2001);
        idleFor(500);
        assertNull(fragment("ResMapFragment"));
        assertFalse(fragment("RunCircleFragment").isHidden());
    }

    @Test
    public void taskPostsGameStateChangesShownByRunCircle() {
        List<Object> events = collect(GamingEvent.class, MapTypeEvent.class, MinMapOpenEvent.class,
                RunCircleProgressEvent.class, SafeDistanceEvent.class, CoordinateEvent.class);
        launch(null, "Run Circle");
        game.get().startMatch(3001, 100f, 500f, 100f);
        waitUntil(() -> fragment("RunCircleFragment") != null && fragment("RunCircleFragment").getView() != null);
        game.get().updateCircle(0.25f, 120f);
        TextView status = fragment("RunCircleFragment").getView().findViewById(R.id.tv_run_circle);
        waitUntil(() -> "Safe zone 120 m · circle 25%".equals(status.getText().toString()));
        game.get().openMinimap(true);
        waitUntil(() -> events.stream().anyMatch(e -> e instanceof MinMapOpenEvent));

        assertTrue(events.stream().anyMatch(e -> e instanceof GamingEvent && ((GamingEvent) e).isGaming()));
        assertTrue(events.stream().anyMatch(e -> e instanceof MapTypeEvent && ((MapTypeEvent) e).getMapType() == 3001));
        assertTrue(events.stream().anyMatch(e -> e instanceof MinMapOpenEvent && ((MinMapOpenEvent) e).getMinMapOpenState() == 1));
        assertTrue(events.stream().anyMatch(e -> e instanceof RunCircleProgressEvent));
        assertTrue(events.stream().anyMatch(e -> e instanceof SafeDistanceEvent));
        assertTrue(events.stream().anyMatch(e -> e instanceof CoordinateEvent && ((CoordinateEvent) e).getCoordinate().getUserY() == 500f));
    }

    @Test
    public void openMinimapShowsResourceMapAndChosenMapLoads() {
        launch(null, "Run Circle", "Map Pro");
        game.get().startMatch(1001, 100f, 500f, 100f);
        waitUntil(() -> fragment("RunCircleFragment") != null);
        game.get().openMinimap(true);
        waitUntil(() -> fragment("ResMapFragment") != null && fragment("ResMapFragment").getView() != null);
        assertTrue(fragment("RunCircleFragment").isHidden());
        View panel = fragment("ResMapFragment").getView();
        ImageView map = panel.findViewById(R.id.iv_map);
        waitUntil(() -> map.getDrawable() instanceof BitmapDrawable);
        Drawable resources = map.getDrawable();

        RecyclerView list = panel.findViewById(R.id.recyclerView);
        layout(list);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, app.getSharedPreferences("FF_WINDOW_SP", Context.MODE_PRIVATE).getInt("FF_RES_MAP_LAST_SELECT", 0));
        waitUntil(() -> map.getDrawable() instanceof BitmapDrawable && map.getDrawable() != resources);
        // the war map was served: its load time is kept only for an image the server answered
        SharedPreferences loads = MapImageLoader.INSTANCE.getContext().getSharedPreferences("FF_WINDOW_SP", Context.MODE_PRIVATE);
        assertTrue(loads.getLong("FF_RES_MAP_LOAD_TIME" + FreeFireConstantsKt.getFF_URL_MAP_IMAGE_WAR1(), 0) > 0);

        game.get().openMinimap(false);
        waitUntil(() -> fragment("ResMapFragment").isHidden());
        assertFalse(fragment("RunCircleFragment").isHidden());
    }

    @Test
    public void airLineDrawnThroughTwoInAirPositions() {
        launch(null, "Air Line");
        game.get().startMatch(1001, 100f, 500f, 100f);
        waitUntil(() -> fragment("AirLineFragment") != null && fragment("AirLineFragment").getView() != null);
        View line = fragment("AirLineFragment").getView().findViewById(R.id.fd_ff_air_line_view);
        game.get().moveTo(300f, 480f, 300f);
        idleFor(300);
        game.get().moveTo(310f, 460f, 320f);
        idleFor(300);
        game.get().moveTo(320f, 440f, 340f);
        List<float[]> drawn = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLines(float[] points, Paint paint) {
                drawn.add(points);
            }
        };
        waitUntil(() -> {
            line.draw(canvas);
            return !drawn.isEmpty();
        });
        float[] ends = drawn.get(0);
        assertEquals(4, ends.length);
        for (int i = 0; i < 4; i += 2) {
            assertTrue(ends[i] == 0 || ends[i] == line.getWidth() || ends[i + 1] == 0 || ends[i + 1] == line.getHeight());
        }
    }

    @Test
    public void gameModeBannerTurnsOnDoNotDisturbUntilTheGameEnds() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        launch(null, "Game Mode");
        Map<String, View> shown = watchOverlayViews();
        idleFor(4000);
        assertFalse(shown.containsKey("GameModeTipFragment"));
        waitUntil(() -> shown.containsKey("GameModeTipFragment"));
        TextView memory = shown.get("GameModeTipFragment").findViewById(R.id.memorySize);
        assertTrue(memory.getText().toString().matches("\\d+ MB"));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notifications.getCurrentInterruptionFilter());

        game.pause().stop().destroy();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void sensitivityPresetReachesTheGameAndIsShownInMatchAndWithItsSettings() {
        launch("Sniper Queen", "Run Circle");
        waitUntil(() -> game.get().getSensitivity()[0] == 92);
        assertArrayEquals(new int[]{92, 80, 75, 60, 40}, game.get().getSensitivity());

        Map<String, View> shown = watchOverlayViews();
        game.get().startMatch(1001, 100f, 500f, 100f);
        waitUntil(() -> fragment("RunCircleFragment") != null);
        idleFor(9000);
        assertFalse(shown.containsKey("SensitivityTipFragment"));
        waitUntil(() -> shown.containsKey("SensitivityTipFragment"));
        assertEquals("Sensitivity: Sniper Queen", ((TextView) shown.get("SensitivityTipFragment")).getText().toString());

        game.get().openSettings();
        idle();
        assertNotNull(fragment("SensitivityTipFragment"));
        assertTrue(fragment("RunCircleFragment").isHidden());
        game.get().closeSettings();
        idle();
        assertNull(fragment("SensitivityTipFragment"));
        assertFalse(fragment("RunCircleFragment").isHidden());
    }

    @Test
    public void settingsClosedWhileTheGameIsInTheBackgroundTakeTheirTipAway() {
        launch("Sniper Queen", "Run Circle");
        game.get().startMatch(1001, 100f, 500f, 100f);
        waitUntil(() -> fragment("RunCircleFragment") != null);
        game.get().openSettings();
        idle();
        game.pause().saveInstanceState(new Bundle()).stop();
        game.get().closeSettings();
        idle();
        assertNull(fragment("SensitivityTipFragment"));
    }

    @Test
    public void aMatchEndingWithTheMinimapOpenBringsNoCrosshairBack() {
        launch(null, "Map Pro", "Crosshair");
        game.get().startMatch(1001, 100f, 500f, 100f);
        waitUntil(() -> crosshair() != null && crosshair().isShowing());
        game.get().openMinimap(true);
        waitUntil(() -> fragment("ResMapFragment") != null && !crosshair().isShowing());
        game.get().endMatch();
        idleFor(1000);
        assertFalse(crosshair().isShowing());
    }

    @Test
    public void backpackHidesTheRunCircleAndSettingsBadgeUntilClosed() {
        launch(null, "Run Circle");
        game.get().startMatch(1001, 100f, 500f, 100f);
        waitUntil(() -> fragment("RunCircleFragment") != null && fragment("GameSettingFragment") != null);
        game.get().openBackpack();
        waitUntil(() -> fragment("RunCircleFragment").isHidden() && fragment("GameSettingFragment").isHidden());
        game.get().closeBackpack();
        waitUntil(() -> !fragment("RunCircleFragment").isHidden() && !fragment("GameSettingFragment").isHidden());
    }

    @Test
    public void crosshairShowsInMatchAndKeepsWhereItWasDragged() {
        launch(null, "Crosshair");
        game.get().startMatch(1001, 100f, 500f, 100f);
        waitUntil(() -> crosshair() != null && crosshair().isShowing());
        View icon = crosshair().getContentView();
        drag(icon, 20, 20, 60, 120);
        assertEquals(40f, MultiProcessSharedPref.Companion.getInstance().getFloat("x_init_position", -1f), 0f);

        game.get().endMatch();
        PopupWindow first = crosshair();
        waitUntil(() -> !first.isShowing());
        game.get().startMatch(1001, 100f, 500f, 100f);
        waitUntil(() -> crosshair() != first && crosshair().isShowing());
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) crosshair().getContentView().getRootView().getLayoutParams();
        assertEquals(40, at.x);
        assertEquals(100, at.y);
    }

    @Test
    public void crosshairTapIsReportedToAnalyticsAndSlidesTheIconToTheNearerEdge() {
        launch(null, "Crosshair");
        game.get().startMatch(1001, 100f, 500f, 100f);
        waitUntil(() -> crosshair() != null && crosshair().isShowing());
        View icon = crosshair().getContentView();
        int screenWidth = game.get().getWindow().getDecorView().getWidth();
        // a tap past the middle of the screen
        drag(icon, screenWidth - 5, 20, screenWidth - 5, 20);
        waitUntil(() -> HiidoSDK.instance().getEvents().stream().anyMatch(e -> "CrosshairSelect".equals(e.label)));
        idleFor(500);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) icon.getRootView().getLayoutParams();
        assertEquals(screenWidth - icon.getWidth(), at.x);
    }

    private Fragment fragment(String tag) {
        return game.get().getFragmentManager().findFragmentByTag(tag);
    }

    /** The view of each overlay fragment as it is created, by the fragment's class (the tips go as they come). */
    private Map<String, View> watchOverlayViews() {
        Map<String, View> shown = new ConcurrentHashMap<>();
        game.get().getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                shown.put(f.getClass().getSimpleName(), v);
            }
        }, false);
        return shown;
    }

    private PopupWindow crosshair() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private static List<Object> collect(Class<?>... types) {
        List<Object> events = new CopyOnWriteArrayList<>();
        for (Class<?> type : types) {
            RxBus.getDefault().observe(type).subscribe(events::add);
        }
        return events;
    }

    /** A finger put down at (x, y) of the view and lifted at (toX, toY). */
    private static void drag(View view, float x, float y, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    private void launch(String preset, String... assists) {
        play(preset, assists);
        startGame();
    }

    /**
     * Launcher -> Free Fire tile -> home: the Assist tab's switches set to the given assists (null: left as they
     * are), a sensitivity preset picked (null: none), then Play.
     */
    private void play(String preset, String... assists) {
        View home = openHome();
        RecyclerView list = home.findViewById(R.id.fragment_game_detail_rcv);
        waitUntil(() -> row(list, "Game Mode") != null);
        for (String name : assists == null ? new String[0] : new String[]{"Air Line", "Map Pro", "Run Circle", "Crosshair", "Game Mode"}) {
            SwitchButton toggle = row(list, name).findViewById(R.id.item_game_assist_sb);
            if (toggle.isChecked() != Arrays.asList(assists).contains(name)) {
                toggle.performClick();
            }
        }
        if (preset != null) {
            RecyclerView presets = home.findViewById(R.id.sensitivity_brief_hor_rcv);
            waitUntil(() -> row(presets, preset) != null);
            row(presets, preset).findViewById(R.id.sensitivity_brief_cl_root).performClick();
        }
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        home.findViewById(R.id.fragment_game_detail_tv_launch).performClick();
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    /** The game's activity, as the engine started it. */
    private void startGame() {
        game = Robolectric.buildActivity(FFMainActivity.class, started(FFMainActivity.class)).setup();
        idle();
    }

    /** The intent that started the activity (the started ones are kept, whichever is asked for first). */
    private Intent started(Class<?> activity) {
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            startedIntents.add(next);
        }
        for (Intent intent : startedIntents) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        throw new AssertionError(activity.getSimpleName() + " not started");
    }

    private void installGameOnDevice() {
        installGame(app, null);
        // the device's settings screen of do-not-disturb access (the home offers Game Mode only with it)
        ComponentName access = new ComponentName("com.android.settings", "com.android.settings.ZenAccessSettings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(access);
        IntentFilter settings = new IntentFilter(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        settings.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(access, settings);
    }

    private static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
