package lanvivan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvarex.lanvivan.gamehelper.ffhelper.respository.FFDataTask;
import com.dts.freefireth.FFMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import lanvivan.ui.activity.MainActivity;

/**
 * The helpers that the tests share: the user's path from the app's start (the launcher, its Free Fire tile, the
 * game helper home), the game on the device, the waits.
 */
public final class FromAppStart {

    public static final String FF = "com.dts.freefireth";

    /** The launcher activity of the last {@link #openHome()}. */
    public static MainActivity main;

    private FromAppStart() {
    }

    /** Starts the app, taps the Free Fire tile and returns the home's view, laid out. */
    public static View openHome() {
        try {
            BackendServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(common.R.id.recyclerView);
        waitUntil(() -> grid.getAdapter().getItemCount() > 0);
        layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        View home = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_GAME_HOME).getView();
        layout(home);
        return home;
    }

    /** As {@link #openHome()}; returns the launcher activity that hosts the home. */
    public static MainActivity launchHome() {
        openHome();
        return main;
    }

    /** Taps a view of the home and starts the screen that it opens. */
    public static <T extends Activity> ActivityController<T> openFromHome(Class<T> screen, int viewId) {
        openHome().findViewById(viewId).performClick();
        return start(screen, shadowOf(main).getNextStartedActivity());
    }

    /** Starts the screen of an intent that the app sent. */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** Free Fire on the device, with native code of the given ABI (null: none). */
    public static void installGame(Application app, String abi) {
        PackageInfo info = new PackageInfo();
        info.packageName = FF;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = FF;
        info.applicationInfo.primaryCpuAbi = abi;
        info.applicationInfo.nonLocalizedLabel = "Free Fire";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName game = new ComponentName(FF, FFMainActivity.class.getName());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, filter);
    }

    /** The home's dialog ad shows first; the user closes it. */
    public static void closeDialogAd(View home) {
        View ads = home.findViewById(com.dorvarex.lanvivan.ff.R.id.fragment_game_detail_dialog_ads_container);
        ArrayList<View> close = new ArrayList<>();
        waitUntil(() -> {
            ads.findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return ads.getVisibility() == View.VISIBLE && !close.isEmpty();
        });
        close.get(0).performClick();
    }

    /** The game's process ends: its data task, kept for the process, goes. */
    public static void endGameDataTask() throws ReflectiveOperationException {
        Field task = FFDataTask.class.getDeclaredField("INSTANCE");
        task.setAccessible(true);
        if (task.get(null) != null) {
            ((FFDataTask) task.get(null)).destroyTask();
            task.set(null, null);
        }
    }

    /** The row of a list whose texts include the given one, laid out. */
    public static View row(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static <V extends View> V layout(V view) {
        return layout(view, 4000);
    }

    public static <V extends View> V layout(V view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        return view;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the backend's answers and background work reach the main thread (20 s: a loaded machine is slow). */
    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 20_000);
    }

    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idleFor(100);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }
}
