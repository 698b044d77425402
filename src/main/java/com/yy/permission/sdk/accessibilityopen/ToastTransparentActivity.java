/*
 * A transparent activity shows a guide view that GuideRegistry looks up by the float_type extra,
 * with optional description and button text taken from intent extras. setupFromIntent wires the
 * view and a "do not show again" checkbox whose flag lives in MultiProcessSharedPref. If no guide
 * is registered for the type or the user opted out, it finishes instead. With need_switch set it
 * waits 900 ms, moves its task to the front, then adds the view; otherwise it adds the view at
 * once. The GuideCallback is told when the guide is shown, gets view ids from onClick, and is
 * destroyed with the activity.
 */
package com.yy.permission.sdk.accessibilityopen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.yy.permission.sdk.permissionguide.GuideCallback;
import com.yy.permission.sdk.permissionguide.GuideInfo;
import com.yy.permission.sdk.permissionguide.GuideRegistry;

import java.util.Formatter;

import ads.impl.base.R;

public class ToastTransparentActivity extends Activity implements View.OnClickListener {

    public static final String KEY_FLOAT_TYPE = "float_type";
    public static final String KEY_NEED_SWITCH = "need_switch";

    public static final String KEY_NOT_SHOW_AGAIN = "not_show_again";
    public static final String KEY_FIRST_SHOW = "first_show";

    /**
     * Stays at this default when the onekey_function extra is absent, and then picks the
     * floating-window text.
     */
    private String onekeyFunction = "";

    private GuideCallback guide;
    private View guideView;
    private boolean needSwitch;
    private int floatType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessibility_super_transparent_view);
        setupFromIntent();
        if (!needSwitch) {
            showGuideView();
        } else {
            bringToFrontThenShow();
        }
        // Called in onCreate even when need_switch delays adding the view by 900 ms; guide is null
        // whenever setup finished the activity.
        if (guide != null){
            guide.onShown();
        }
    }

    private void bringToFrontThenShow() {
        // The task is moved to the front before the view is added; if that throws, the error is
        // only printed and the view is never shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    activityManager.moveTaskToFront(getTaskId(), 0);
                    showGuideView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 900);
    }

    private void showGuideView() {
        FrameLayout rootLayout = findViewById(R.id.content_view);
        // A null guide means setupFromIntent already called finish, so no view is added.
        if (guide == null){
            return;
        }
        ViewGroup.LayoutParams params = guide.createLayoutParams(1);
        rootLayout.addView(guideView,params);
    }

    private void setupFromIntent() {
        Intent intent = getIntent();
        floatType = intent.getIntExtra(KEY_FLOAT_TYPE,-1);
        needSwitch = intent.getBooleanExtra(KEY_NEED_SWITCH, false);
        if (intent.hasExtra("onekey_function")) {
            onekeyFunction = intent.getStringExtra("onekey_function");
            Logger.log("ssss","jdoe function = " + onekeyFunction);
        }
        String desc = intent.getStringExtra("onekey_desc");
        String cta = intent.getStringExtra("onekey_button");

        GuideInfo guideInfo = GuideRegistry.getInstance().getGuide(floatType);

        // The opt-out flag is shared across processes; once set, every later launch finishes
        // without showing anything.
        if (guideInfo != null && !MultiProcessSharedPref.Companion.getInstance().getBoolean(KEY_NOT_SHOW_AGAIN, false)) {
            guide = guideInfo.getCallback();
            guideView = guideInfo.getView();

            // The cta text replaces the button label only when it is non-empty.
            TextView gotItTv = guideView.findViewById(R.id.got_it);
            if (gotItTv != null && !TextUtils.isEmpty(cta)) {
                gotItTv.setText(cta);
            }
            if (gotItTv != null) {
                gotItTv.setOnClickListener(this::onGotItClicked);
            }
            guideView.setOnClickListener(this::onGuideClicked);

            CheckBox checkBox = guideView.findViewById(R.id.do_not_again);
            checkBox.setOnCheckedChangeListener(ToastTransparentActivity::saveNotShowAgain);

            // The checkbox is hidden on the very first display, and the flag is flipped so that
            // later displays show it.
            if (MultiProcessSharedPref.Companion.getInstance().getBoolean(KEY_FIRST_SHOW, true)) {
                checkBox.setVisibility(View.GONE);
                MultiProcessSharedPref.Companion.getInstance().putBoolean(KEY_FIRST_SHOW, false);
            }
            RelativeLayout contentLayout = guideView.findViewById(R.id.window_layout);
            contentLayout.setOnClickListener(ToastTransparentActivity::onLayoutClicked);

            // The desc extra wins; without it, "Accessibility" selects the accessibility text, and
            // any other value is formatted into the floating-window template.
            TextView descTv = guideView.findViewById(R.id.guide_desc);
            if (!TextUtils.isEmpty(desc)) {
                descTv.setText(desc);
            }else if (onekeyFunction.equals("Accessibility")) {
                descTv.setText(getString(R.string.new_guide_acc_desc));
            } else {
                descTv.setText(new Formatter().format(getString(R.string.new_guide_floating_window_desc), onekeyFunction).toString());
            }
        } else {
            finish();
        }
    }


    private void onGotItClicked(View v) {
        finish();
    }

    private void onGuideClicked(View v) {
        finish();
    }

    // 拦截点击，避免传到外层关闭页面
    private static void onLayoutClicked(View v) {
        return;
    }

    private static void saveNotShowAgain(CompoundButton buttonView, boolean isChecked) {
        MultiProcessSharedPref.Companion.getInstance().putBoolean(KEY_NOT_SHOW_AGAIN, isChecked);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For float type 0, touches outside any view are consumed, so the default touch handling
        // never sees them.
        if (floatType == 0) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (guide != null){
            guide.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (guide != null) {
            // Forwards the clicked view's id to the guide callback.
            guide.onAction(v.getId());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish call, including the guide's click handlers, so the activity
        // closes with no exit animation.
        overridePendingTransition(0, 0);
    }
}
