package com.dorvarex.lanvivan.home;

import static lanvivan.FromAppStart.closeDialogAd;
import static lanvivan.FromAppStart.idle;
import static lanvivan.FromAppStart.main;
import static lanvivan.FromAppStart.openHome;
import static lanvivan.FromAppStart.row;
import static lanvivan.FromAppStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean;
import com.dorvarex.lanvivan.home.ui.GameHomeFragment;
import com.dorvarex.lanvivan.home.ui.PluginDetailFragment;
import com.dorvarex.lanvivan.home.ui.SensitivityDetailFragment;
import com.dorvarex.lanvivan.home.ui.WrapFragmentActivity;
import com.dorvarex.lanvivan.feedback.ui.FeedbackActivity;
import com.dorvarex.lanvivan.moments.ui.MomentActivity;
import com.dorvarex.lanvivan.setttings.ui.SettingsActivity;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import ads.impl.base.RemoteConfigManager;
import backend.BackendServer;
import lanvivan.AppTestRunner;
import lanvivan.ui.activity.MainActivity;

/** The game helper home, from the app's start: launcher -> Free Fire tile -> home. */
@RunWith(AppTestRunner.class)
public class HomeTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Test
    public void homeShowsItsTabsSwitchesThemAndOpensSettingsAndFeedback() {
        View home = openHome();
        TabLayout tabs = home.findViewById(R.id.tab_tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Assist", tabs.getTabAt(0).getText().toString());
        assertEquals("Highlights", tabs.getTabAt(1).getText().toString());

        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());

        home.findViewById(R.id.game_list_title_iv_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.game_list_title_iv_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void assistsComeFromTheServerASwitchIsKeptAndADetailOpens() {
        RecyclerView list = openHome().findViewById(R.id.fragment_game_detail_rcv);
        waitUntil(() -> list.getAdapter().getItemCount() > 1 && row(list, "Air Line") != null);
        View airLine = row(list, "Air Line");
        SwitchButton toggle = airLine.findViewById(R.id.item_game_assist_sb);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(toggle.isChecked());

        // A new home (the screen started again) shows the saved choice.
        RecyclerView again = openHome().findViewById(R.id.fragment_game_detail_rcv);
        waitUntil(() -> row(again, "Air Line") != null);
        assertFalse(((SwitchButton) row(again, "Air Line").findViewById(R.id.item_game_assist_sb)).isChecked());

        row(again, "Map Pro").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PluginDetailFragment.class.getName(), detail.getStringExtra(WrapFragmentActivity.fragmentNameKey));
        WrapFragmentActivity page = Robolectric.buildActivity(WrapFragmentActivity.class, detail).setup().get();
        waitUntil(() -> "Marks the resources on the map".contentEquals(((TextView) page.findViewById(R.id.plugin_detail_desc)).getText()));
        assertEquals("Map Pro", ((TextView) page.findViewById(R.id.plugin_detail_title)).getText().toString());
    }

    @Test
    public void aPresetIsPickedSavedAndShownAndMoreOpensTheFullList() {
        View home = openHome();
        RecyclerView presets = home.findViewById(R.id.sensitivity_brief_hor_rcv);
        waitUntil(() -> presets.getAdapter().getItemCount() == 4);
        View calm = row(presets, "Calm Camper");
        calm.findViewById(R.id.sensitivity_brief_cl_root).performClick();
        idle();
        assertEquals("s102", MultiProcessSharedPref.Companion.getInstance().getString("SENSITIVITY_SELECTED_ID_KEY", ""));
        assertEquals("70", ((TextView) home.findViewById(R.id.sensitivity_value_general)).getText().toString());

        home.findViewById(R.id.sensitivity_brief_tv_more).performClick();
        idle();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(SensitivityDetailFragment.class.getName(), more.getStringExtra(WrapFragmentActivity.fragmentNameKey));
        ArrayList<SensitivityBean> handed = more.getBundleExtra(WrapFragmentActivity.argsKey).getParcelableArrayList("ARGS_SENSITIVITY_LIST");
        assertEquals(4, handed.size());
        assertEquals("s102", handed.get(3).getId());
    }

    @Test
    public void noticePopsUpOnceShowsItsIconAndIsMarkedRead() {
        View home = openHome();
        closeDialogAd(home);
        waitUntil(() -> home.findViewById(R.id.game_list_title_iv_activity_banner).getVisibility() == View.VISIBLE);
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, home.findViewById(R.id.game_list_title_iv_activity_banner_read).getVisibility());

        // The server now has it read: the next home shows the icon without the popup.
        org.robolectric.shadows.ShadowDialog.reset();
        View next = openHome();
        closeDialogAd(next);
        waitUntil(() -> !MultiProcessSharedPref.Companion.getInstance().getString(GameHomeFragment.SHOW_ACTIVITY_ICON, "").contains("\"popup\":true"));
        assertEquals(View.VISIBLE, next.findViewById(R.id.game_list_title_iv_activity_banner).getVisibility());
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void videoTabShowsTheConfiguredPageAndBackGoesBackInIt() throws Exception {
        File published = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase_remote_config.json");
        Files.write(published.toPath(), ("{\"home_video_tab_switch\":\"1\",\"home_video_tab_url\":\"" + BackendServer.start().url()
                + "videos\"}").getBytes(StandardCharsets.UTF_8));
        RemoteConfigManager.getInstance().fetchConfig();
        idle();

        View home = openHome();
        TabLayout tabs = home.findViewById(R.id.tab_tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Video", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        idle();
        WebView page = findWebView(home);
        assertEquals(BackendServer.start().url() + "videos", shadowOf(page).getLastLoadedUrl());

        // The user follows a link in the page: back goes back in the page, and only then leaves the home.
        shadowOf(page).pushEntryToHistory(BackendServer.start().url() + "videos");
        shadowOf(page).pushEntryToHistory(BackendServer.start().url() + "videos?id=2");
        main.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_GAME_HOME).isHidden());
        main.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_GAME_HOME).isHidden());
    }

    @Test
    public void highlightsTabOpensTheMoments() {
        View home = openHome();
        ((TabLayout) home.findViewById(R.id.tab_tablayout)).getTabAt(1).select();
        idle();
        home.findViewById(R.id.highlights_tv_moments).performClick();
        assertEquals(MomentActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static WebView findWebView(View view) {
        return (WebView) find(view, WebView.class);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
