package lanvivan.launcher;

import static lanvivan.FromAppStart.idle;
import static lanvivan.FromAppStart.layout;
import static lanvivan.FromAppStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lody.virtual.client.core.VCore;
import com.lody.virtual.remote.InstalledAppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ads.impl.base.RemoteConfigManager;
import backend.BackendServer;
import common.R;
import ext.ui.quicksidebar.QuickSideBarView;
import lanvivan.AppConstants;
import lanvivan.AppTestRunner;
import lanvivan.FromAppStart;
import lanvivan.models.AppItem;
import lanvivan.models.CloneItem;
import lanvivan.models.FreeFireItem;
import lanvivan.models.PackageItem;
import lanvivan.models.PlaceholderItem;
import lanvivan.ui.activity.AppLoadingActivity;
import lanvivan.ui.activity.AppSettingActivity;
import lanvivan.ui.activity.ListAppActivity;
import lanvivan.ui.activity.MainActivity;
import lanvivan.ui.adapter.AppListAdapter;

/** The launcher from the app's start: the grid, adding, starting, cloning, deleting and settings of apps. */
@RunWith(AppTestRunner.class)
public class LauncherTest {
    private static final String ALPHA = "com.example.alpha";
    private static final String BRAVO = "com.example.bravo";
    private static final String FINDER = "com.example.finder";
    private static final String MORE = "com.example.more";

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installOnDevice(ALPHA, "Alpha");
        installOnDevice(BRAVO, "bravo");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> grid().getAdapter().getItemCount() > 0);
    }

    @Test
    public void gridShowsFreeFireTileThenAddedAppsAndCopiesPaddedWithEmptySlots() {
        pick(ALPHA);
        pick(ALPHA);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> tiles().size() > 1);

        List<AppItem> tiles = tiles();
        assertEquals(4, tiles.size());
        assertTrue(tiles.get(0) instanceof FreeFireItem);
        assertEquals("Alpha", tiles.get(1).getTitle());
        assertTrue(tiles.get(2) instanceof CloneItem);
        assertEquals(1, tiles.get(2).getPosition());
        assertTrue(tiles.get(3) instanceof PlaceholderItem);
    }

    @Test
    public void pickerListsDeviceAppsAndAPickedAppIsInstalledAndShown() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(ALPHA).applicationInfo.primaryCpuAbi = "armeabi-v7a";
        ShadowActivity.IntentForResult request = openPicker();
        assertEquals(ListAppActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ListAppActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(list, 1920);
        // A 32-bit app, with no 32-bit helper on the device, is started outside the space.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(new ComponentName(ALPHA, ALPHA + ".Main"), shadowOf(picker).getNextStartedActivity().getComponent());
        assertFalse(picker.isFinishing());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil(() -> tiles().size() > 1 && tiles().get(1) instanceof PackageItem);

        assertEquals(BRAVO, tiles().get(1).getPackageName());
        assertTrue(VCore.get().n(BRAVO));
        assertFalse(VCore.get().n(ALPHA));
    }

    @Test
    public void cancelledPickerAddsNothing() {
        ShadowActivity.IntentForResult request = openPicker();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();

        assertTrue(VCore.get().b(0).isEmpty());
        assertEquals(4, tiles().size());
        assertTrue(tiles().get(1) instanceof PlaceholderItem);
    }

    @Test
    public void tileStartsTheAppsLaunchIntentBehindTheLoadingScreen() {
        pick(ALPHA);
        clickTile(1);
        Intent loading = shadowOf(main).getNextStartedActivity();
        assertEquals(AppLoadingActivity.class.getName(), loading.getComponent().getClassName());

        Robolectric.buildActivity(AppLoadingActivity.class, loading).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(ALPHA, ALPHA + ".Main"), started.getComponent());
        assertTrue(VCore.get().isAppRunning(ALPHA, 0, false));
        assertTrue(VCore.get().b(ALPHA, 0).isLaunched(0));
    }

    @Test
    public void cloneIsAShortcutAndDeleteAfterConfirmRemovesTheTileAndTheCopy() throws Exception {
        pick(ALPHA);
        pick(ALPHA);
        openMenuOf(2).findViewById(R.id.createShortCutItem).performClick();
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("Alpha(chaos)", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        File data = new File(VCore.get().dataDir(ALPHA, 1), "shared_prefs/a.xml");
        data.getParentFile().mkdirs();
        assertTrue(data.createNewFile());
        openMenuOf(2).findViewById(R.id.deleteAppItem).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !VCore.get().b(ALPHA, 0).isInstalled(1));

        assertFalse(tiles().stream().anyMatch(t -> t instanceof CloneItem));
        InstalledAppInfo info = VCore.get().b(ALPHA, 0);
        assertEquals(1, info.getInstalledUsers().length);
        assertFalse(VCore.get().dataDir(ALPHA, 1).exists());
    }

    @Test
    public void settingsCleansTheAppsDataAndReportsSuccess() throws Exception {
        pick(ALPHA);
        File data = new File(VCore.get().dataDir(ALPHA, 0), "shared_prefs/a.xml");
        data.getParentFile().mkdirs();
        assertTrue(data.createNewFile());
        openMenuOf(1).findViewById(R.id.settingAppItem).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(AppSettingActivity.class.getName(), settings.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AppSettingActivity.class, settings).setup().get();

        screen.findViewById(R.id.btn_clean_data).performClick();

        assertEquals("Clean data succeeded", ShadowToast.getTextOfLatestToast());
        assertFalse(data.exists());
    }

    @Test
    public void backFromTheGameHomeShowsTheGridAndBackOnTheGridCloses() {
        main = FromAppStart.launchHome();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_GAME_HOME);
        assertFalse(grid().isShown());

        main.onBackPressed();
        idle();
        assertTrue(home.isHidden());
        assertTrue(grid().isShown());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void moreTileAndItsTipOpenTheStorePageThenTheInstalledApp() throws Exception {
        BackendServer.start();
        installOnDevice(FINDER, "Finder");
        SimpleDateFormat start = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        start.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String published = "{\"ismore\":\"true\",\"istipshow\":\"true\",\"iscancel\":\"true\",\"name\":\"Games\","
                + "\"findpkg\":\"" + FINDER + "\",\"pkg\":\"" + MORE + "\",\"timeduration\":\"60\","
                + "\"timestart\":\"" + start.format(new Date(System.currentTimeMillis() - 60_000)) + "\"}";
        Files.write(new File(app.getFilesDir(), "firebase_remote_config.json").toPath(), published.getBytes(StandardCharsets.UTF_8));
        RemoteConfigManager.getInstance().fetchConfig();
        waitUntil(() -> RemoteConfigManager.getInstance().getBoolean("ismore"));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> tiles().size() > 1);
        installButtonOfLatestDialog().performClick();
        assertEquals("market://details?id=" + MORE, shadowOf(main).getNextStartedActivity().getDataString());

        assertEquals("Games", tiles().get(1).getTitle());
        installOnDevice(MORE, "More games");
        clickTile(1);
        assertEquals(new ComponentName(MORE, MORE + ".Main"), shadowOf(main).getNextStartedActivity().getComponent());
    }

    private static View installButtonOfLatestDialog() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.installButton);
    }

    /** Adds an app through the picker's result, as the picker returns it. */
    private void pick(String packageName) {
        ShadowActivity.IntentForResult request = openPicker();
        Activity picker = Robolectric.buildActivity(ListAppActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(list, 1920);
        list.findViewHolderForAdapterPosition(ALPHA.equals(packageName) ? 0 : 1).itemView.performClick();
        int before = count(packageName);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil(() -> count(packageName) > before && tiles().stream().noneMatch(t -> t.adding));
    }

    @Test
    public void pickerTopHeaderMarksItsLetterAndALetterScrollsToItsSection() {
        Activity picker = Robolectric.buildActivity(ListAppActivity.class, openPicker().intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        QuickSideBarView sideBar = picker.findViewById(R.id.quickSideBarView);
        layout(list, 60);
        list.draw(new Canvas(Bitmap.createBitmap(1080, 60, Bitmap.Config.ARGB_8888)));
        assertEquals("A", sideBar.getChoose());

        sideBar.layout(0, 0, 24, 270);
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 25, 0));
        layout(list, 60);
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    private ShadowActivity.IntentForResult openPicker() {
        main.findViewById(R.id.addAppButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppConstants.listRequestCode, request.requestCode);
        return request;
    }

    private int count(String packageName) {
        return (int) tiles().stream().filter(t -> packageName.equals(t.getPackageName())).count();
    }

    private View openMenuOf(int position) {
        RecyclerView grid = grid();
        layout(grid, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private void clickTile(int position) {
        RecyclerView grid = grid();
        layout(grid, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private RecyclerView grid() {
        return main.findViewById(R.id.recyclerView);
    }

    private List<AppItem> tiles() {
        return ((AppListAdapter) grid().getAdapter()).getApps();
    }

    private void installOnDevice(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }
}
