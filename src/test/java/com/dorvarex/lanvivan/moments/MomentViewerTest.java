package com.dorvarex.lanvivan.moments;

import static com.dorvarex.lanvivan.moments.MomentListTest.list;
import static com.dorvarex.lanvivan.moments.MomentListTest.openMoments;
import static com.dorvarex.lanvivan.moments.MomentListTest.row;
import static com.dorvarex.lanvivan.moments.MomentListTest.saveMoment;
import static lanvivan.FromAppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.moments.ui.MomentActivity;
import com.dorvarex.lanvivan.moments.ui.MomentListFragment;
import com.dorvarex.lanvivan.moments.ui.MomentShareActivity;
import com.dorvarex.lanvivan.moments.ui.VideoViewActivity;
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity;
import com.dorvarex.lanvivan.objectbox.entity.MomentEntityBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lanvivan.AppTestRunner;

/** The moment viewer opened from the list, and sharing a moment (from the viewer and from the game). */
@RunWith(AppTestRunner.class)
public class MomentViewerTest {

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // FileProvider keeps its roots in a static cache; each test has its own data directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static Fragment viewer(VideoViewActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Shares through the share dialog's last item (More: the system share sheet); returns what it sent. */
    private static Intent shareWithMore(Activity host, View dialogView) {
        ViewGroup items = dialogView.findViewById(R.id.share_list);
        items.getChildAt(items.getChildCount() - 1).performClick();
        idle();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void viewerSwipesDeletesAndSharesAndItsResultReachesTheList() throws IOException {
        long now = System.currentTimeMillis();
        MomentEntity first = saveMoment("a.png", now - 3000, 2);
        MomentEntity video = saveMoment("b.mp4", now - 2000, 1);
        MomentEntity last = saveMoment("c.png", now - 1000, 2);
        MomentActivity list = openMoments(true);

        // Newest first: c.png, b.mp4, a.png; tapping a.png opens the viewer on it.
        row(list(list), 3).findViewById(R.id.fd_ff_moment_cover_iv).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, request.intent).setup().get();
        idle();
        ViewPager pager = activity.findViewById(R.id.fragment_video_view_vp);
        TextView title = activity.findViewById(R.id.titleName);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("a.png", title.getText().toString());

        pager.setCurrentItem(1);
        idle();
        assertEquals("b.mp4", title.getText().toString());
        int players = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.video_item_player).getVisibility() == View.VISIBLE) players++;
        }
        assertEquals(1, players);

        // Share opens the moment share dialog; More sends the video's file.
        activity.findViewById(R.id.fragment_video_view_tv_share).performClick();
        idle();
        Fragment dialog = viewer(activity).getChildFragmentManager().findFragmentByTag("MomentShareDialogFragment");
        assertNotNull(dialog);
        Intent sent = shareWithMore(activity, dialog.getView());
        assertEquals("video/*", sent.getType());
        assertEquals("com.dorvarex.lanvivan.ff.provider", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // An installed app gets the video too (WhatsApp: the first item).
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        activity.findViewById(R.id.fragment_video_view_tv_share).performClick();
        idle();
        dialog = viewer(activity).getChildFragmentManager().findFragmentByTag("MomentShareDialogFragment");
        ((ViewGroup) dialog.getView().findViewById(R.id.share_list)).getChildAt(0).performClick();
        idle();
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("com.dorvarex.lanvivan.ff.provider", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // Delete the last page (a.png): the viewer moves to the new last one.
        pager.setCurrentItem(2);
        idle();
        activity.findViewById(R.id.fragment_video_view_tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fd_ff_delete_moment_dialog_right_bt).performClick();
        idle();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("b.mp4", title.getText().toString());
        assertFalse(new File(first.getPath()).exists());
        assertEquals(2, MomentEntityBox.INSTANCE.getAllMoment().size());

        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<MomentEntity> deleted = result.getParcelableArrayListExtra("RESULT_DELETE_MOMENT_LIST_KEY");
        assertEquals(first, deleted.get(0));
        assertEquals(1, result.getIntExtra("RESULT_CURRENT_POSITION_KEY", -1));

        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
        // One day header, c.png and b.mp4.
        assertEquals(3, list(list).getAdapter().getItemCount());
        assertTrue(new File(last.getPath()).exists() && new File(video.getPath()).exists());
    }

    @Test
    public void rotatingTheListAndTheViewerKeepsOneListAndTheOpenMoment() throws IOException {
        saveMoment("a.png", System.currentTimeMillis(), 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MomentActivity> moments = Robolectric.buildActivity(MomentActivity.class).setup();
        idle();
        moments.recreate();
        idle();
        int lists = 0;
        for (Fragment fragment : moments.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MomentListFragment) lists++;
        }
        assertEquals(1, lists);

        row(list(moments.get()), 1).findViewById(R.id.fd_ff_moment_cover_iv).performClick();
        Intent open = shadowOf(moments.get()).getNextStartedActivityForResult().intent;
        ActivityController<VideoViewActivity> viewer = Robolectric.buildActivity(VideoViewActivity.class, open).setup();
        idle();
        viewer.recreate();
        idle();
        assertEquals("a.png", ((TextView) viewer.get().findViewById(R.id.titleName)).getText().toString());
    }

    @Test
    public void shareActivityStartedByTheGameSharesThenCloses_orClosesOnCancel() throws IOException {
        MomentEntity image = saveMoment("shot.png", System.currentTimeMillis(), 2);
        Intent start = new Intent().setClassName("com.dorvarex.lanvivan.ff", MomentShareActivity.class.getName())
                .putExtra("path", image.getPath()).putExtra("type", 2).putExtra("quality", "720p");

        MomentShareActivity sharing = Robolectric.buildActivity(MomentShareActivity.class, start).setup().get();
        idle();
        Fragment dialog = sharing.getSupportFragmentManager().findFragmentByTag("MomentShareDialogFragment");
        Intent sent = shareWithMore(sharing, dialog.getView());
        assertEquals("image/*", sent.getType());
        assertTrue(sharing.isFinishing());

        MomentShareActivity cancelled = Robolectric.buildActivity(MomentShareActivity.class, start).setup().get();
        idle();
        cancelled.getSupportFragmentManager().findFragmentByTag("MomentShareDialogFragment").getView()
                .findViewById(R.id.share_cancel).performClick();
        idle();
        assertTrue(cancelled.isFinishing());
    }
}
