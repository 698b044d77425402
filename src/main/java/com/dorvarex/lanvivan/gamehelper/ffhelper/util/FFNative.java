/*
 * Static entry points that react to game-state notifications. UI callbacks post RxBus events that
 * show or hide the run-circle and game-setting fragments, and add or remove a sensitivity tip on
 * the current activity. Match callbacks forward a recording command to the screen-record service.
 * The tip is added and later found by the same tag string, so the two must stay equal.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;

import com.dorvarex.lanvivan.basesdk.rxbus.RxBus;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.HideGameSettingFragmentEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.HideRunCircleFragmentEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.ShowGameSettingFragmentEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.ShowRunCircleFragmentEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.record.ScreenRecordService;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.SensitivityTipFragment;

import ads.impl.base.VirtualWindow;

@Keep
public class FFNative {

    private static final String TAG = "_FFNative_";

    public static void showSensitivityTip() {
        Log.i(TAG, "showSensitivityTip");
        // VirtualWindow.currentActivity may be null, in which case no tip is shown but the
        // game-setting fragment is still hidden.
        Activity mainActivity = VirtualWindow.currentActivity;
        if (mainActivity != null) {
            mainActivity.getFragmentManager().beginTransaction().add(android.R.id.content, new SensitivityTipFragment(), "SensitivityTipFragment").commitAllowingStateLoss();
        }
        RxBus.getDefault().post(new HideGameSettingFragmentEvent());
    }

    public static void onSettingDialogClose() {
        Log.i(TAG, "onSettingDialogClose");
        Activity mainActivity = VirtualWindow.currentActivity;
        // With no current activity nothing is removed and no run-circle event is posted.
        if (mainActivity != null) {
            FragmentManager fragmentManager = mainActivity.getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("SensitivityTipFragment");
            if (fragment != null) {
                // Like the add above, commitAllowingStateLoss lets the remove go through even after
                // the activity has saved its state.
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            RxBus.getDefault().post(new ShowRunCircleFragmentEvent());
        }
    }

    public static void onPackageOpen() {
        Log.i(TAG, "onPackageOpen");
        // Opening the package hides both overlay fragments; onPackageClose posts the matching show
        // events.
        RxBus.getDefault().post(new HideRunCircleFragmentEvent());
        RxBus.getDefault().post(new HideGameSettingFragmentEvent());
    }

    public static void onPackageClose() {
        Log.i(TAG, "onPackageClose");
        RxBus.getDefault().post(new ShowRunCircleFragmentEvent());
        RxBus.getDefault().post(new ShowGameSettingFragmentEvent());
    }

    public static void onGameHighlight() {
        Log.i(TAG, "onGameHighlight");
        // Each recording callback builds a bundle with the same method key, differing only in the
        // CMD value, and hands it to the service singleton.
        Bundle arguments = new Bundle();
        arguments.putString("method", "SCREEN_RECORD_CMD");
        arguments.putString("CMD", "CMD_ON_GAME_HIGHLIGHT");
        ScreenRecordService.Companion.getInstance().doAction(arguments);
    }

    public static void onGameWin() {
        Log.i(TAG, "onGameWin");
        Bundle arguments = new Bundle();
        arguments.putString("method", "SCREEN_RECORD_CMD");
        arguments.putString("CMD", "CMD_ON_GAME_WIN");
        ScreenRecordService.Companion.getInstance().doAction(arguments);
    }

    public static void onGameEnd() {
        Log.i(TAG, "onGameEnd");
        Bundle arguments = new Bundle();
        arguments.putString("method", "SCREEN_RECORD_CMD");
        arguments.putString("CMD", "CMD_ON_GAME_END");
        ScreenRecordService.Companion.getInstance().doAction(arguments);
    }
}
