package com.dorvarex.lanvivan.setttings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.setttings.ui.AppShareDialogFragment;
import com.dorvarex.lanvivan.setttings.ui.BaseShareDialogFragment;
import com.dorvarex.lanvivan.setttings.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import lanvivan.AppTestRunner;
import lanvivan.FromAppStart;

import static lanvivan.FromAppStart.idle;

@RunWith(AppTestRunner.class)
public class ShareTest {

    private static ViewGroup openShareList(SettingsActivity activity) {
        activity.findViewById(R.id.setting_share).performClick();
        idle();
        AppShareDialogFragment dialog = (AppShareDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SettingFragment").getChildFragmentManager().findFragmentByTag(AppShareDialogFragment.TAG);
        return dialog.getView().findViewById(R.id.share_list);
    }

    @Test
    public void shareListsTheAppsAndSendsTheTextToAnInstalledOne() {
        SettingsActivity activity = FromAppStart.openFromHome(SettingsActivity.class, R.id.game_list_title_iv_setting).get();
        ViewGroup list = openShareList(activity);
        // Facebook, Instagram, Messenger, WhatsApp, Reddit, copy link.
        assertEquals(6, list.getChildCount());

        list.getChildAt(3).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        FromAppStart.waitUntil(() -> MultiProcessSharedPref.Companion.getInstance().getString(BaseShareDialogFragment.KEY_LANVIVAN_SHARE_CONTENT, null) != null);
        list.getChildAt(3).performClick();
        idle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The share text that the home fetched from the server.
        assertEquals("Play Free Fire with LanviVan: air line, map pro and more.", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookGetsTheLinkMessengerTheTextLinkAndImageAndCopyLinkFillsTheClipboard() {
        SettingsActivity activity = FromAppStart.openFromHome(SettingsActivity.class, R.id.game_list_title_iv_setting).get();
        for (String app : new String[] {"com.facebook.katana", "com.facebook.orca"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        String link = BaseShareDialogFragment.LANVIVAN_SHARE_LINK;
        openShareList(activity).getChildAt(0).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(link, facebook.getStringExtra(Intent.EXTRA_TEXT));

        openShareList(activity).getChildAt(2).performClick();
        Intent messenger = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.orca", messenger.getPackage());
        String text = messenger.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.endsWith(" " + link + " " + BaseShareDialogFragment.LANVIVAN_SHARE_IMAGE));

        openShareList(activity).getChildAt(5).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
