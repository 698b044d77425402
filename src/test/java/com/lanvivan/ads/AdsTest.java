package com.lanvivan.ads;

import static lanvivan.FromAppStart.idle;
import static lanvivan.FromAppStart.main;
import static lanvivan.FromAppStart.openHome;
import static lanvivan.FromAppStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.OwnedPurchases;
import com.dorvarex.lanvivan.admobmediation.AdmobTestActivity;
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.home.ui.GameHomeFragment;
import com.dorvarex.lanvivan.home.ui.LaunchActivity;
import com.dorvarex.lanvivan.home.ui.SensitivityDetailFragment;
import com.dorvarex.lanvivan.home.ui.WrapFragmentActivity;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.android.ads.mediationtestsuite.MediationTestSuiteActivity;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.lanvivan.ads.ui.AdsBannerView;
import com.lanvivan.ads.ui.FBSplashAdsSkipFragment;
import com.yy.hiidostatis.api.HiidoSDK;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ads.impl.base.RemoteConfigManager;
import backend.BackendServer;
import backend.ReadNotices;
import lanvivan.AppTestRunner;
import lanvivan.ui.activity.MainActivity;

/**
 * The home's ads, from the app's start (launcher -> Free Fire tile -> home), with the ad config of
 * the backend stand-in (data/ads.json): by default AdMob banners and a Facebook splash; in Brazil
 * the own server's bottom banner and an AdMob splash whose load outlasts its time limit.
 */
@RunWith(AppTestRunner.class)
public class AdsTest {
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();
    /** Hiido keeps the events of earlier tests: this test's come after these. */
    private final int eventsBefore = HiidoSDK.instance().getEvents().size();

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /** A home whose dialog ad fails loads the notice, which the server then has read: it forgets. */
    @After
    public void tearDown() {
        Locale.setDefault(DEFAULT_LOCALE);
        OwnedPurchases.clear();
        ReadNotices.forget();
    }

    @Test
    public void homeStartFetchesTheConfigAndShowsTheBottomBannerReportingShowAndClick() {
        View home = openHome();
        ViewGroup bottom = home.findViewById(R.id.bottom_ads_container);
        waitUntil(() -> bottom.getChildCount() == 1 && ((ViewGroup) bottom.getChildAt(0)).getChildCount() == 1);
        assertTrue(siteShown("banner_home_bottom") && siteShown("banner_320_250_home_dialog") && siteShown("splash"));
        AdView banner = (AdView) bottom.getChildAt(0);
        assertEquals("admob-home-bottom-banner", banner.getAdUnitId());
        waitUntil(() -> adEvents().contains("key1,1,key2,banner_home_bottom,key3,google"));

        banner.getChildAt(0).performClick();
        waitUntil(() -> adEvents().contains("key1,2,key2,banner_home_bottom,key3,google"));
    }

    @Test
    public void dialogBannerShowsWithItsCloseButtonAndCloseDismissesIt() {
        View home = openHome();
        ViewGroup dialog = home.findViewById(R.id.fragment_game_detail_dialog_ads_container);
        assertEquals(View.GONE, dialog.getVisibility());
        waitUntil(() -> dialog.getVisibility() == View.VISIBLE);
        View close = dialog.findViewById(R.id.facebook_banner_250_iv_close);
        assertTrue(((ViewGroup) close.getParent()).getChildAt(0) instanceof AdView);

        close.performClick();
        idle();
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals(0, dialog.getChildCount());
    }

    @Test
    public void facebookSplashBeforeLaunchHasASkipButtonAfterItsCountdownThenTheLaunchGoesOnOnce() {
        View launch = launchButton(openHomeWithSplashAds());
        launch.performClick();
        Intent adIntent = waitForStarted(AudienceNetworkActivity.class);
        ActivityController<AudienceNetworkActivity> ad = Robolectric.buildActivity(AudienceNetworkActivity.class, adIntent).setup();
        waitUntil(() -> skipButton(ad.get()) != null);
        Button skip = skipButton(ad.get());
        assertFalse(skip.getText().toString().equals("Skip"));
        skip.performClick();
        assertFalse(ad.get().isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
        idle();
        assertTrue(ad.get().isFinishing());
        ad.pause().stop().destroy();
        waitForStarted(LaunchActivity.class);
        assertTrue(adEvents().contains("key1,1,key2,splash,key3,facebook"));

        // The home has had its splash ad: the next launch goes straight on.
        launch.performClick();
        idle();
        assertEquals(LaunchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void moreSensitivityOpensTheListAfterTheSplashAdIsClosed() {
        View home = openHomeWithSplashAds();
        waitUntil(() -> ((RecyclerView) home.findViewById(R.id.sensitivity_brief_hor_rcv)).getAdapter().getItemCount() > 0);
        home.findViewById(R.id.sensitivity_brief_tv_more).performClick();
        ActivityController<AudienceNetworkActivity> ad = Robolectric.buildActivity(AudienceNetworkActivity.class,
                waitForStarted(AudienceNetworkActivity.class)).setup();
        idle();
        ad.get().findViewById(android.R.id.closeButton).performClick();
        assertTrue(ad.get().isFinishing());
        ad.pause().stop().destroy();
        Intent more = waitForStarted(WrapFragmentActivity.class);
        assertEquals(SensitivityDetailFragment.class.getName(), more.getStringExtra(WrapFragmentActivity.fragmentNameKey));
    }

    @Test
    public void aSplashAdLoadOutlastingItsTimeLimitIsDroppedAndTheLaunchGoesOn() {
        Locale.setDefault(new Locale("pt", "BR"));
        View launch = launchButton(openHomeWithSplashAds());
        launch.performClick();
        waitForStarted(LaunchActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Intent started; (started = nextStarted()) != null; ) {
            assertFalse(AdActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
    }

    @Test
    public void ownServerBannerShowsItsPictureAndAClickOpensItsLink() {
        Locale.setDefault(new Locale("pt", "BR"));
        View home = openHome();
        ViewGroup bottom = home.findViewById(R.id.bottom_ads_container);
        waitUntil(() -> bottom.getChildCount() == 1 && bottom.getChildAt(0) instanceof AdsBannerView);
        // The Brazilian config has no dialog ad: its site is switched off.
        assertFalse(siteShown("banner_320_250_home_dialog"));
        waitUntil(() -> adEvents().contains("key1,1,key2,banner_home_bottom,key3,platform"));

        ((ViewGroup) bottom.getChildAt(0)).getChildAt(0).performClick();
        Intent link = waitForStarted(null);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://promo.example/freefire", link.getDataString());
        waitUntil(() -> adEvents().contains("key1,2,key2,banner_home_bottom,key3,platform"));
    }

    @Test
    public void anAdsVipUserGetsNoAdAtAnySite() {
        OwnedPurchases.add("month_vip");
        RemoteConfigManager.getInstance().fetchConfig();
        idle();
        View launch = launchButton(openHomeWithSplashAds());
        waitUntil(() -> MultiProcessSharedPref.Companion.getInstance().contains("site_show_splash"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launch.performClick();
        waitForStarted(LaunchActivity.class);

        View home = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_GAME_HOME).getView();
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.bottom_ads_container)).getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.fragment_game_detail_dialog_ads_container).getVisibility());
        assertEquals("", adEvents());
    }

    @Test
    public void admobTestActivityOpensTheMediationTestSuiteAndFinishes() {
        openHome();
        AdmobTestActivity.Companion.startAction(main, new ArrayList<>());
        ActivityController<AdmobTestActivity> test = Robolectric.buildActivity(AdmobTestActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(test.get().isFinishing());
        assertEquals(MediationTestSuiteActivity.class.getName(), shadowOf(test.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The home with the remote switch for splash ads on, and Free Fire on the device. */
    private View openHomeWithSplashAds() {
        try {
            File published = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase_remote_config.json");
            Files.write(published.toPath(), "{\"splash_ads_addon\":\"true\"}".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        RemoteConfigManager.getInstance().fetchConfig();
        idle();
        PackageInfo freeFire = new PackageInfo();
        freeFire.packageName = "com.dts.freefireth";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(freeFire);
        return openHome();
    }

    private static View launchButton(View home) {
        View launch = home.findViewById(R.id.fragment_game_detail_tv_launch);
        assertEquals(View.VISIBLE, launch.getVisibility());
        return launch;
    }

    private static Button skipButton(Activity ad) {
        android.app.Fragment skip = ad.getFragmentManager().findFragmentByTag(FBSplashAdsSkipFragment.TAG);
        return skip == null || skip.getView() == null ? null : skip.getView().findViewById(R.id.fb_splash_ads_skip);
    }

    private static boolean siteShown(String siteId) {
        return MultiProcessSharedPref.Companion.getInstance().getBoolean("site_show_" + siteId, false);
    }

    /** The ad actions reported to Hiido (event 11002) in this test, one line each. */
    private String adEvents() {
        StringBuilder events = new StringBuilder();
        List<HiidoSDK.Event> all = HiidoSDK.instance().getEvents();
        for (HiidoSDK.Event event : all.subList(eventsBefore, all.size())) {
            if ("11002".equals(event.eventId)) {
                events.append(event.content).append('\n');
            }
        }
        return events.toString();
    }

    private Intent nextStarted() {
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent != null ? intent : shadowOf(main).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the given class (any class when null). */
    private Intent waitForStarted(Class<?> type) {
        List<Intent> seen = new ArrayList<>();
        waitUntil(() -> {
            for (Intent started; (started = nextStarted()) != null; ) {
                seen.add(started);
            }
            for (Intent intent : seen) {
                if (type == null || (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))) {
                    return true;
                }
            }
            return false;
        });
        for (Intent intent : seen) {
            if (type == null || (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        throw new AssertionError();
    }
}
