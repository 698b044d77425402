package com.dorvarex.lanvivan.gamehelper;

import static lanvivan.FromAppStart.FF;
import static lanvivan.FromAppStart.endGameDataTask;
import static lanvivan.FromAppStart.idle;
import static lanvivan.FromAppStart.installGame;
import static lanvivan.FromAppStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MediaPauseEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MediaStartEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MediaStopEvent;
import com.dorvarex.lanvivan.gamehelper.ffhelper.media.MultMediaPlayerView;
import com.dorvarex.lanvivan.gamehelper.ffhelper.media.MultMediaSystem;
import com.dorvarex.lanvivan.gamehelper.ffhelper.record.RecordVideoInfo;
import com.dorvarex.lanvivan.gamehelper.ffhelper.record.ScreenRecordService;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.CloseFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.GameHighlightTipFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.VideoPreviewFragment;
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.VideoPreviewItemFragment;
import com.dorvarex.lanvivan.home.viewmodel.AppLaunchViewModel;
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity;
import com.dorvarex.lanvivan.objectbox.entity.MomentEntityBox;
import com.dts.freefireth.FFMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ads.impl.base.AppManager;
import ads.impl.base.R;
import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import lanvivan.AppTestRunner;
import lanvivan.ui.activity.MainActivity;

/**
 * Highlights from the app's start: the game launched with the recorder checked and played to its end, the tip,
 * then the preview (playing, saving, sharing, closing).
 */
@RunWith(AppTestRunner.class)
public class HighlightRecordTest {
    private Application app;
    private ActivityController<FFMainActivity> game;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        installGame(app, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        freshRecorder();
        // the device plays any media: the preview's music and clips
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // the platform's compat rules for this app's target SDK (28): a projection may start without a callback
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
    }

    @After
    public void tearDown() throws Exception {
        Compatibility.clearOverrides();
        ShadowAudioRecord.clearSource();
        if (game != null && !game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
        endGameDataTask();
    }

    @Test
    public void recorderCutsClipsOnHighlightAndWinAndAtTheEndOffersTheHighlight() throws Exception {
        launch("[\"tool_highlightrecorder\"]");
        grantScreenCapture();
        // the recorder asks for the microphone; granted, the files record its sound too
        assertEquals(Manifest.permission.RECORD_AUDIO, micRequest().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                SystemClock.sleep(20);
                return sizeInBytes;
            }
        });
        game.get().startMatch(1001, 100f, 500f, 100f);
        File first = waitForRecording(1, 30_000);
        game.get().highlight();
        long highlightAt = System.currentTimeMillis();
        // the highlight's clip is cut a second later and a new file records on
        File second = waitForRecording(2, 3_000);
        game.get().win();
        idle();
        Thread.sleep(3500);
        // a win ends the recording: no third file
        assertEquals(2, new File(app.getCacheDir(), "highlight").list().length);

        game.get().finishMatch();
        waitUntil(() -> fragment("GameHighlightTipFragment") != null);
        VideoPreviewItemFragment.PreViewData video = fragment("GameHighlightTipFragment").getArguments().getParcelable("KEY_VIDEO_DATA");
        List<RecordVideoInfo> clips = video.getVideoList();
        assertEquals(2, clips.size());
        RecordVideoInfo kill = clips.get(0);
        assertEquals(first.getAbsolutePath(), kill.getPath());
        assertEquals(30_000, kill.getEndPosition());
        // from 4 s before the highlight (counted back from the file's end) to the end
        long cut = System.currentTimeMillis() - highlightAt;
        assertTrue(kill.getStartPosition() > 30_000 - 4_000 - cut && kill.getStartPosition() < 30_000 - 4_000 - 900);
        RecordVideoInfo won = clips.get(1);
        assertEquals(second.getAbsolutePath(), won.getPath());
        assertTrue(won.isWin());
        assertEquals(0, won.getStartPosition());
        assertEquals(3_000, won.getEndPosition());
        // the short win clip follows the kill clip when played
        assertEquals(won, kill.getNextRecordVideoInfo());

        fragment("GameHighlightTipFragment").getView().findViewById(R.id.tv_yes).performClick();
        idle();
        assertNull(fragment("GameHighlightTipFragment"));
        View preview = fragment("VideoPreviewFragment").getView();
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.fragment_video_view_tv_page)).getText().toString());
    }

    @Test
    public void endWithoutAFrameStillEndsAndUnansweredTipGoesAfter15s() throws Exception {
        launch("[\"tool_highlightrecorder\"]");
        grantScreenCapture();
        game.get().startMatch(1001, 100f, 500f, 100f);
        waitForRecording(1, 30_000);
        game.get().finishMatch();
        waitUntil(() -> fragment("GameHighlightTipFragment") != null);
        long shown = SystemClock.uptimeMillis();
        // (the game's data task moves the clock too, so the tip's time is read off the clock)
        waitUntil(() -> fragment("GameHighlightTipFragment") == null, 60_000);
        assertTrue(SystemClock.uptimeMillis() - shown > 14_000);
    }

    @Test
    public void recorderUncheckedAsksNoConsent() {
        launch("[\"tool_moveassistant\"]");
        assertNull(consentRequest());
    }

    @Test
    public void previewPlaysTheClipsAsOneVideoWithTheMusic() throws Exception {
        launch("[\"tool_highlightrecorder\"]");
        List<Object> media = new CopyOnWriteArrayList<>();
        RxBus.getDefault().observe(MediaStartEvent.class).subscribe(media::add);
        RxBus.getDefault().observe(MediaStopEvent.class).subscribe(media::add);
        View preview = openPreview(Arrays.asList(clip("a.mp4", 2_000, 5_000), clip("b.mp4", 0, 3_000)), Collections.singletonList("shot.png"));
        MultMediaPlayerView player = find(preview, MultMediaPlayerView.class);
        // the screen gives the video its surface
        player.getTextureView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        SeekBar timeline = find(player, SeekBar.class);
        assertEquals(6_000, timeline.getMax());
        MediaPlayer music = (MediaPlayer) field(fragment("VideoPreviewFragment"), "mediaPlayer");
        Thread.sleep(300);
        idle();

        find(player, TextView.class).performClick();
        waitUntil(() -> music.isPlaying() && !media.isEmpty());
        // the first clip ends at 5 s of its file: the second clip goes on from the joined timeline's 3 s
        waitUntil(() -> player.getMMultDataSource().getCurrentIndex() == 1);
        waitUntil(() -> timeline.getProgress() >= 3_000);
        waitUntil(() -> media.size() == 2);
        assertTrue(media.get(1) instanceof MediaStopEvent);
        assertFalse(music.isPlaying());
        assertEquals(0, player.getMMultDataSource().getCurrentIndex());

        // played again, then the next page (the screenshot): the video pauses with the music
        MultMediaSystem clips = (MultMediaSystem) field(player, "mediaSystem");
        find(player, TextView.class).performClick();
        waitUntil(() -> music.isPlaying() && clips.isPlaying());
        preview.findViewById(R.id.fragment_video_view_iv_right).performClick();
        idle();
        Thread.sleep(300);
        assertFalse(clips.isPlaying());
        assertFalse(music.isPlaying());
    }

    @Test
    public void aClipThatCantBeOpenedIsToldToThePreviewsPlayer() throws Exception {
        launch("[\"tool_highlightrecorder\"]");
        RecordVideoInfo broken = clip("a.mp4", 0, 5_000);
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unreadable"));
        List<Object> media = new CopyOnWriteArrayList<>();
        RxBus.getDefault().observe(MediaPauseEvent.class).subscribe(media::add);
        MultMediaPlayerView player = find(openPreview(Collections.singletonList(broken), Collections.emptyList()), MultMediaPlayerView.class);
        player.getTextureView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        waitUntil(() -> !media.isEmpty());
    }

    @Test
    public void aHighlightJustBeforeTheEndIsStillCutAndNoNewFileStarts() throws Exception {
        launch("[\"tool_highlightrecorder\"]");
        grantScreenCapture();
        game.get().startMatch(1001, 100f, 500f, 100f);
        File first = waitForRecording(1, 30_000);
        game.get().highlight();
        game.get().finishMatch();
        waitUntil(() -> fragment("GameHighlightTipFragment") != null);
        VideoPreviewItemFragment.PreViewData video = fragment("GameHighlightTipFragment").getArguments().getParcelable("KEY_VIDEO_DATA");
        assertEquals(1, video.getVideoList().size());
        assertEquals(first.getAbsolutePath(), video.getVideoList().get(0).getPath());
        idle();
        assertEquals(1, new File(app.getCacheDir(), "highlight").list().length);
    }

    @Test
    public void screenshotSavedWithWatermarkAsMomentAndShared() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch("[\"tool_highlightrecorder\"]");
        Bitmap screen = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.DKGRAY);
        File shot = new File(app.getCacheDir(), "highlight/shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View preview = openPreview(Collections.singletonList(clip("a.mp4", 0, 5_000)), Collections.singletonList(shot.getAbsolutePath()));
        preview.findViewById(R.id.fragment_video_view_iv_right).performClick();
        idle();
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.fragment_video_view_tv_page)).getText().toString());
        TextView save = preview.findViewById(R.id.fragment_video_view_tv_save);
        save.performClick();
        waitUntil(() -> "Saved".contentEquals(save.getText()));
        assertFalse(save.isEnabled());

        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "LanviVan").listFiles();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        assertEquals(360, picture.getWidth());
        int marked = 0;
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 360; x++) {
                if (picture.getPixel(x, y) != Color.DKGRAY) marked++;
            }
        }
        assertTrue(marked > 0);
        List<MomentEntity> moments = MomentEntityBox.INSTANCE.getAllMoment();
        assertEquals(1, moments.size());
        assertEquals(saved[0].getAbsolutePath(), moments.get(0).getPath());
        assertEquals(2, moments.get(0).getType());

        View shareButton = preview.findViewById(R.id.fragment_video_view_tv_share);
        waitUntil(() -> shareButton.getVisibility() == View.VISIBLE);
        shareButton.performClick();
        Intent share;
        do {
            share = shadowOf(app).getNextStartedActivity();
        } while (!"com.dorvarex.lanvivan.moments.ui.MomentShareActivity".equals(share.getComponent().getClassName()));
        assertEquals(saved[0].getAbsolutePath(), share.getStringExtra("path"));
        assertEquals(2, share.getIntExtra("type", 0));
    }

    @Test
    public void failedSavesLeaveThePreviewUsable() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch("[\"tool_highlightrecorder\"]");
        RecordVideoInfo clip = clip("a.mp4", 0, 5_000);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        long endClip = app.getAssets().openFd("highlight_end.mp4").getStartOffset();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset@" + endClip), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        File shot = new File(app.getCacheDir(), "highlight/shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View preview = openPreview(Collections.singletonList(clip), Collections.singletonList(shot.getAbsolutePath()));
        TextView save = preview.findViewById(R.id.fragment_video_view_tv_save);
        TextView saving = preview.findViewById(R.id.fragment_video_view_tv_saving);

        // the clipping (device codecs and GL) fails here: the error shows, then the buttons come back
        save.performClick();
        assertEquals(View.GONE, save.getVisibility());
        waitUntil(() -> "Saving failed".contentEquals(saving.getText()));
        waitUntil(() -> save.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, saving.getVisibility());

        // the picture's folder can't be made (a file stands in its way): an error, not a success
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        new File(dcim, "LanviVan").createNewFile();
        preview.findViewById(R.id.fragment_video_view_iv_right).performClick();
        idle();
        save.performClick();
        waitUntil(() -> "Saving failed".contentEquals(saving.getText()));
        waitUntil(() -> save.getVisibility() == View.VISIBLE);
        assertTrue(save.isEnabled());
        assertTrue(MomentEntityBox.INSTANCE.getAllMoment().isEmpty());
        save.performClick();
        assertEquals(View.VISIBLE, saving.getVisibility());
    }

    @Test
    public void closeAsksFirstAndYesClosesThePreview() throws Exception {
        launch("[\"tool_highlightrecorder\"]");
        View preview = openPreview(Collections.singletonList(clip("a.mp4", 0, 5_000)), Collections.emptyList());
        preview.findViewById(R.id.fragment_video_view_iv_close).performClick();
        idle();
        fragment(CloseFragment.Companion.getTAG()).getView().findViewById(R.id.fd_ff_delete_moment_dialog_left_bt).performClick();
        idle();
        assertNull(fragment(CloseFragment.Companion.getTAG()));
        assertNotNull(fragment("VideoPreviewFragment"));

        preview.findViewById(R.id.fragment_video_view_iv_close).performClick();
        idle();
        fragment(CloseFragment.Companion.getTAG()).getView().findViewById(R.id.fd_ff_delete_moment_dialog_right_bt).performClick();
        idle();
        assertNull(fragment(CloseFragment.Companion.getTAG()));
        assertNull(fragment("VideoPreviewFragment"));
        assertNotNull(fragment("FFFragment"));
    }

    /** A recorded clip (a file the recorder wrote) and the part of it kept. */
    private RecordVideoInfo clip(String name, long start, long end) throws Exception {
        File file = new File(app.getCacheDir(), "highlight/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return new RecordVideoInfo(file.getAbsolutePath(), end, start, end, false, true, null);
    }

    /**
     * The recorder's hand-off at the game's end (ScreenRecordService.onVideoPreview): its tip holding the clips and
     * screenshots; yes opens the preview. (Screenshots need the device's ImageReader planes: the test writes them.)
     */
    private View openPreview(List<RecordVideoInfo> clips, List<String> shots) {
        GameHighlightTipFragment tip = new GameHighlightTipFragment();
        tip.setArguments(VideoPreviewFragment.Companion.newInstance(clips, shots).getArguments());
        game.get().getFragmentManager().beginTransaction().add(android.R.id.content, tip, "GameHighlightTipFragment").commitAllowingStateLoss();
        idle();
        tip.getView().findViewById(R.id.tv_yes).performClick();
        idle();
        return fragment("VideoPreviewFragment").getView();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The game's request for the system's screen-capture consent, if it made one. */
    private Intent micRequest() {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(game.get()).getNextStartedActivityForResult()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                return started.intent;
            }
        }
        throw new AssertionError("no permission request");
    }

    private Intent consentRequest() {
        MediaProjectionManager projections = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(game.get()).getNextStartedActivityForResult()) != null) {
            if (projections.createScreenCaptureIntent().getComponent().equals(started.intent.getComponent())) {
                return started.intent;
            }
        }
        return null;
    }

    private Fragment fragment(String tag) {
        return game.get().getFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the count-th recording file and gives it its length (as the device's media store would read it). */
    private File waitForRecording(int count, long durationMs) {
        File dir = new File(app.getCacheDir(), "highlight");
        waitUntil(() -> dir.list().length == count);
        File[] files = dir.listFiles();
        Arrays.sort(files);
        File recording = files[count - 1];
        ShadowMediaMetadataRetriever.addMetadata(recording.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return recording;
    }

    /** The system's consent screen answers yes with its projection token (the system itself is not here). */
    private void grantScreenCapture() throws Exception {
        ShadowActivity shadow = shadowOf(game.get());
        Intent request = consentRequest();
        assertNotNull(request);
        Class<?> projection = Class.forName("android.media.projection.IMediaProjection");
        IInterface token = (IInterface) Proxy.newProxyInstance(projection.getClassLoader(), new Class<?>[]{projection},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return true;
                    if (type == int.class) return 0;
                    return null;
                });
        Binder binder = new Binder();
        binder.attachInterface(token, "android.media.projection.IMediaProjection");
        Intent data = new Intent();
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        shadow.receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    /** The recorder is one per game process: each test's game gets a new one. */
    private static void freshRecorder() throws Exception {
        Field delegate = ScreenRecordService.class.getDeclaredField("instance$delegate");
        delegate.setAccessible(true);
        Object lazy = delegate.get(null);
        Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(lazy, new ScreenRecordService());
    }

    private void launch(String assists) {
        MultiProcessSharedPref.Companion.getInstance().putString("GAME_ASSIST_CHECKED_ID_KEY", assists);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        new AppLaunchViewModel(app, new AppManager(app)).launchApp(false, FF, "Free Fire", true);
        RxJavaPlugins.setIoSchedulerHandler(null);
        Intent started = shadowOf(app).getNextStartedActivity();
        game = Robolectric.buildActivity(FFMainActivity.class, started).setup();
        idle();
    }
}
