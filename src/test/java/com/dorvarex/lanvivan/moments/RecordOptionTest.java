package com.dorvarex.lanvivan.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.RadioButton;

import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.home.viewmodel.AppLaunchViewModel;
import com.dorvarex.lanvivan.setttings.ui.SettingsActivity;
import com.lody.virtual.client.core.VCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import ads.impl.base.AppManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lanvivan.AppTestRunner;

/** The recording quality: 0 = 270p, 1 = 720p (the default), chosen in settings and sent with the game's launch. */
@RunWith(AppTestRunner.class)
public class RecordOptionTest {
    private static final String GAME = "com.dts.freefireth";

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void qualityChosenInSettingsIsShownNextTimeAndSentWithTheLaunch() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.setting_record_quality).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.record_option_720p)).isChecked());
        dialog.findViewById(R.id.record_option_270p).performClick();
        dialog.findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.setting_record_quality).performClick();
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.record_option_270p)).isChecked());

        // The game, installed on the device, is launched in the virtual space with its "initParam".
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        pm.installPackage(game);
        ComponentName main = new ComponentName(GAME, "com.dts.freefireth.FFMainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());

        new AppLaunchViewModel(app, new AppManager(app)).launchApp(false, GAME, "Free Fire", true);
        assertEquals("initParam", VCore.get().getArguments(GAME, 0).getString("method"));
        assertEquals(0, VCore.get().getArguments(GAME, 0).getInt("GAME_RECORD_OPTION_KEY"));
    }
}
