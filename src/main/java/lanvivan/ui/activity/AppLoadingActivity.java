/*
 * Splash screen shown while a package starts inside VCore. start opens it in a new task only when
 * VCore.b().a returns a launch intent, passing along the user id, package name and that intent.
 * onCreate finishes if the cached PackageItem or the intent is missing. Otherwise initUI shows the
 * icon and starts the ripple, which drives the loading frames. launchAfterDelay starts the target
 * no sooner than 200 ms after onCreate and schedules this screen to finish 6 seconds later.
 */
package lanvivan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.Toast;

import com.lody.virtual.client.core.VCore;

import ext.ui.widgets.LaunchWndAnimation;
import ext.ui.widgets.LaunchAnimationListener;

import lanvivan.models.PackageItem;

import ads.impl.base.AppInfoCache;
import ads.impl.base.AppStarter;
import com.dorvarex.lanvivan.basesdk.BaseActivity;
import common.R;

public class AppLoadingActivity extends BaseActivity {

    private static final String TAG = "AppLoadingActivity";

    private ImageView iconView;
    private LaunchWndAnimation rippleView;
    private ImageView loadingView;

    private long startTime;

    private static final String EXTRA_USER_ID = "extra.user_id";
    private static final String EXTRA_PACKAGE_NAME = "extra.package_name";
    private static final String EXTRA_INTENT = "extra.intent";

    private PackageItem appItem = null;

    // 清除自身Activity AppLoadingActivity。
    private Handler finishHandler = new Handler() {
        // Only message 1, sent by launchAfterDelay, finishes the activity; other codes are
        // ignored.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                AppLoadingActivity.this.finish();
            }
        }
    };

    /**
     * Returns false and starts nothing when no launch intent comes back. FLAG_ACTIVITY_NEW_TASK
     * lets callers pass a context that is not an Activity.
     */
    public static boolean start(Context context, String packageName, int userId) {
        Intent intent = VCore.b().a(packageName, userId);
        if (intent != null) {
            final Intent subIntent = new Intent(context, AppLoadingActivity.class);
            subIntent.putExtra(EXTRA_USER_ID, userId);
            subIntent.putExtra(EXTRA_PACKAGE_NAME, packageName);
            subIntent.putExtra(EXTRA_INTENT, intent);
            subIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(subIntent);
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Zero enter and exit animations make the splash appear without a window transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // Recorded before any UI work, so launchAfterDelay measures its 200 ms from here.
        startTime = SystemClock.elapsedRealtime();
        setContentView(R.layout.cs_app_loading);
        // Defaults to -1 when the extra is absent, and is passed on unchanged.
        int userId = getIntent().getIntExtra(EXTRA_USER_ID, -1);
        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        appItem = AppInfoCache.getInstance().getAppInfo(packageName);

        // The cache is looked up by package name only; on a miss the screen shows a toast and
        // closes without launching.
        if (appItem == null) {
            Toast.makeText(getApplicationContext(), "Open App failed.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Intent targetIntent = getIntent().getParcelableExtra(EXTRA_INTENT);
        if (targetIntent != null) {
            initUI(userId, targetIntent);
        } else {
            finish();
        }
    }

    private void initUI(int userId, final Intent intent) {
        iconView = findViewById(R.id.iconView);
        rippleView = findViewById(R.id.rippleView);
        loadingView = findViewById(R.id.loadingView);

        iconView.setImageDrawable(appItem.icon);

        rippleView.setStartAnimationLister(new LaunchAnimationListener() {
            // Ripple start and end drive the loading frame animation; the cast requires
            // loadingView's drawable to be an AnimationDrawable.
            @Override
            public void onStart() {
                ((AnimationDrawable) loadingView.getDrawable()).start();
            }

            @Override
            public void onEnd() {
                ((AnimationDrawable) loadingView.getDrawable()).stop();
            }
        });
        rippleView.start();
        launchAfterDelay(intent, userId);
    }

    /**
     * Any throwable from the start call is caught and reported by a toast naming the app label;
     * the screen still finishes on its timer.
     */
    private void launchApp(Intent intent, int userId) {
        try {
            AppStarter.getInstance().startActivity(intent, userId);
        } catch (Throwable e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.start_app_failed,
                    appItem.label), Toast.LENGTH_SHORT).show();
        }
    }

    private void launchAfterDelay(final Intent intent, final int userId) {
        final long delay = 200L;
        // The wait is 200 ms minus the time since onCreate. After 50 ms it waits 150 ms; after 250
        // ms the value is -50 and the launch runs at once. The delayed run is posted on
        // loadingView, so it runs on the main thread.
        long avaliable = delay - (SystemClock.elapsedRealtime() - startTime);
        if (avaliable <= 0) {
            launchApp(intent, userId);
        } else {
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchApp(intent, userId);
                }
            }, avaliable);
        }
        // Finishes 6000 ms after scheduling, whether or not the launch succeeded.
        finishHandler.sendEmptyMessageDelayed(1, 6000);
    }

}
