package com.dorvarex.lanvivan.moments;

import static lanvivan.FromAppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.moments.ui.MomentActivity;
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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ads.impl.base.MethodInvoker;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lanvivan.AppTestRunner;

/** The moments list: MomentActivity after its storage permission, over moments stored by the test. */
@RunWith(AppTestRunner.class)
public class MomentListTest {
    static final long DAY = 86_400_000L;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** A moment whose file exists, stored as the game's saveMoment would. */
    static MomentEntity saveMoment(String name, long time, int type) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        assertTrue(file.createNewFile());
        MomentEntity moment = new MomentEntity(0, time, name, file.getAbsolutePath(), type == 1 ? 5000 : 0,
                null, null, "720p", 2048, type, 0, 0);
        MomentEntityBox.INSTANCE.saveMoment(moment);
        return moment;
    }

    static MomentActivity openMoments(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MomentActivity> controller = Robolectric.buildActivity(MomentActivity.class).setup();
        idle();
        return controller.get();
    }

    static RecyclerView list(MomentActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.moment_list_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listGroupsByDayAndEditModeDeletesTheSelectedMoments() throws IOException {
        long now = System.currentTimeMillis();
        MomentEntity oldImage = saveMoment("old.png", now - 2 * DAY, 2);
        MomentEntity video = saveMoment("clip.mp4", now - 1000, 1);
        MomentEntity image = saveMoment("shot.png", now, 2);
        MomentEntityBox.INSTANCE.saveMoment(new MomentEntity(0, now, "gone.png", "/nowhere/gone.png", 0, null, null, null, 1, 2, 0, 0));

        MomentActivity activity = openMoments(true);
        RecyclerView rv = list(activity);
        // Newest first: today's header, its two moments, then the older day's header and moment.
        assertEquals(5, rv.getAdapter().getItemCount());
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        assertEquals(day.format(new Date(now)), ((TextView) row(rv, 0)).getText().toString());
        assertEquals(day.format(new Date(now - 2 * DAY)), ((TextView) row(rv, 3)).getText().toString());
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.fd_ff_moment_video_play_iv).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.fd_ff_moment_video_play_iv).getVisibility());
        // The first row's day stays pinned at the top while scrolling.
        TextView sticky = activity.findViewById(R.id.moment_list_sticky_header);
        assertEquals(day.format(new Date(now)), sticky.getText().toString());
        rv.scrollToPosition(4);
        rv.layout(0, 0, 480, 60);
        assertEquals(day.format(new Date(now - 2 * DAY)), sticky.getText().toString());

        activity.findViewById(R.id.moment_list_edit).performClick();
        idle();
        rv = list(activity);
        View box = row(rv, 4).findViewById(R.id.fd_ff_delete_moment_cb);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        row(rv, 2).findViewById(R.id.fd_ff_delete_moment_cb).performClick();
        assertEquals(activity.getString(R.string.moment_delete, 2), ((TextView) activity.findViewById(R.id.moment_list_delete)).getText().toString());
        activity.findViewById(R.id.moment_list_delete).performClick();
        idle();

        assertFalse(new File(oldImage.getPath()).exists());
        assertFalse(new File(video.getPath()).exists());
        assertTrue(new File(image.getPath()).exists());
        assertEquals(2, MomentEntityBox.INSTANCE.getAllMoment().size());
        // The emptied day goes with its header; edit mode ends.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.moment_list_edit_bar).getVisibility());
    }

    @Test
    public void momentSavedByTheGameIsStoredAndListed() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VID_1.mp4");
        assertTrue(file.createNewFile());
        // The bundle as the game's highlight preview sends it, across the process boundary.
        Bundle args = new Bundle();
        args.putString("method", "saveMoment");
        args.putParcelable("high_light_moment", new MomentEntity(0, System.currentTimeMillis(), "VID_1.mp4",
                file.getAbsolutePath(), 8000, null, null, "270p", file.length(), 1, 0, 0));
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(args);
        parcel.setDataPosition(0);
        Bundle received = parcel.readBundle();
        parcel.recycle();

        MethodInvoker.invoke(received);

        RecyclerView rv = list(openMoments(true));
        assertEquals(2, rv.getAdapter().getItemCount());
        MomentEntity stored = MomentEntityBox.INSTANCE.getAllMoment().get(0);
        assertEquals("270p", stored.getQuality());
        assertEquals(8000, stored.getDuration());
    }

    @Test
    public void emptyStoreShowsTheEmptyState() {
        MomentActivity activity = openMoments(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moment_list_empty).getVisibility());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void refusedStoragePermissionClosesTheScreen() {
        MomentActivity activity = openMoments(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(activity.isFinishing());
    }
}
