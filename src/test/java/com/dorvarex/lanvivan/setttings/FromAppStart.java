package com.dorvarex.lanvivan.setttings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import lanvivan.ui.activity.MainActivity;

/** The user's path from the app's start: the launcher, its Free Fire tile, the game helper home. */
final class FromAppStart {

    static MainActivity main;

    private FromAppStart() {
    }

    /** Starts the app, taps the Free Fire tile and returns the home's view, laid out. */
    static View openHome() {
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

    /** Taps a view of the home and starts the screen that it opens. */
    static <T extends Activity> ActivityController<T> openFromHome(Class<T> screen, int viewId) {
        openHome().findViewById(viewId).performClick();
        return start(screen, shadowOf(main).getNextStartedActivity());
    }

    /** Starts the screen of an intent that the app sent. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the backend's answers and background work reach the main thread. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("condition not met in time");
    }
}
