package com.dorvarex.lanvivan.setttings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvarex.lanvivan.feedback.ui.FeedbackActivity;
import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.setttings.ui.PolicyFragment;
import com.dorvarex.lanvivan.setttings.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ads.impl.base.PolicyConstantsKt;
import lanvivan.AppTestRunner;
import lanvivan.FromAppStart;

import static lanvivan.FromAppStart.idle;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    private static ActivityController<SettingsActivity> openSettings() {
        return FromAppStart.openFromHome(SettingsActivity.class, R.id.game_list_title_iv_setting);
    }

    @Test
    public void choosingALanguageSavesItAndRemakesTheScreenInIt() {
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity activity = controller.get();
        activity.findViewById(R.id.setting_language).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // 0 is the system's language, 2 Spanish.
        dialog.getListView().performItemClick(null, 2, 2);
        idle();

        String saved = PreferenceManager.getDefaultSharedPreferences(activity).getString("fd_ff_locale", "");
        assertEquals("\"es\"", saved);
        // The screen was made again, in Spanish.
        SettingsActivity remade = controller.get();
        assertTrue(activity.isDestroyed());
        assertEquals("es", remade.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("español", ((TextView) remade.findViewById(R.id.setting_language_value)).getText().toString());

        // Back to the system's language: nothing saved, the screen in the system's language.
        remade.findViewById(R.id.setting_language).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(remade).getString("fd_ff_locale", null));
        assertEquals("en", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // One settings page after the re-creations: back closes the screen.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void termsAndPrivacyShowTheirPagesAndBackReturnsThenCloses() {
        SettingsActivity activity = openSettings().get();
        activity.findViewById(R.id.setting_privacy).performClick();
        idle();
        PolicyFragment policy = (PolicyFragment) activity.getSupportFragmentManager().findFragmentByTag(PolicyFragment.TAG);
        WebView web = policy.getView().findViewById(R.id.fd_policy_fm_web_view);
        assertEquals(PolicyConstantsKt.POLICY_TYPE_PRIVACY_URL, shadowOf(web).getLastLoadedUrl());

        policy.getView().findViewById(R.id.backBtn).performClick();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.findViewById(R.id.setting_terms).performClick();
        idle();
        web = activity.getSupportFragmentManager().findFragmentByTag(PolicyFragment.TAG).getView().findViewById(R.id.fd_policy_fm_web_view);
        assertEquals(PolicyConstantsKt.POLICY_TYPE_TERMS_SERVICE_URL, shadowOf(web).getLastLoadedUrl());
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordQualityAndFeedbackOpenFromTheirRows() {
        Activity activity = openSettings().get();
        activity.findViewById(R.id.setting_record_quality).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup));

        activity.findViewById(R.id.setting_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
