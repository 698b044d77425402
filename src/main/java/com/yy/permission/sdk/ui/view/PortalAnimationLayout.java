package com.yy.permission.sdk.ui.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yy.permission.sdk.ui.widget.CircleView;
import com.yy.permission.sdk.ui.widget.LogoView;
import com.yy.permission.sdk.ui.widget.TickView;

import ads.impl.base.R;

/**
 * The round "portal" of the one-key repair screen: the app logo in a progress ring, a pulsing
 * wave behind it and a tick shown when the repair is done.
 */
public class PortalAnimationLayout extends FrameLayout {

    /** How long the ring's opening animation runs before the scan texts show. */
    private static final long PORTAL_DURATION_MS = 1000;

    private LogoView logoView;
    private CircleView circleView;
    private TickView tickView;
    private View waveView;
    private ValueAnimator waveAnimator;

    public PortalAnimationLayout(Context context) {
        super(context);
    }

    public PortalAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoView = (LogoView) findViewById(R.id.one_key_logo);
        circleView = (CircleView) findViewById(R.id.one_key_circle);
        tickView = (TickView) findViewById(R.id.one_key_tick);
        waveView = findViewById(R.id.one_key_wave);
        tickView.setAlpha(0f);
    }

    public int getLogoWidth() {
        return logoView.getWidth() > 0 ? logoView.getWidth() : logoView.getLayoutParams().width;
    }

    public int getInnerHeight() {
        return circleView.getHeight() > 0 ? circleView.getHeight() : circleView.getLayoutParams().height;
    }

    /** The logo turns into the exclamation mark. */
    public void showWarningState() {
        tickView.setAlpha(0f);
        logoView.setExpanded(true);
    }

    /** The logo comes back with the tick. */
    public void showSuccessState() {
        logoView.setExpanded(false);
        tickView.setAlpha(1f);
    }

    /** onStart at once, onDelay when the ring has opened. */
    public void playPortalAnimation(PortalAnimationListener listener) {
        circleView.startAnimation(false);
        if (listener != null) {
            listener.onStart();
            listener.onDelay(PORTAL_DURATION_MS);
        }
    }

    public void setOnInnerClickListener(OnClickListener listener) {
        circleView.setOnClickListener(listener);
        circleView.setClickable(listener != null);
    }

    public void playShrinkAnimation(int duration) {
        ObjectAnimator.ofPropertyValuesHolder(logoView,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 16.0f / 26.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 16.0f / 26.0f))
                .setDuration(duration).start();
    }

    public void reset() {
        stopWave();
        circleView.stopAnimation();
        circleView.resetProgress();
        logoView.setScaleX(1f);
        logoView.setScaleY(1f);
        logoView.setExpanded(false);
        tickView.setAlpha(0f);
        setTranslationX(0f);
        setTranslationY(0f);
    }

    public void startRepairing() {
        tickView.setAlpha(0f);
        circleView.startAnimation(true);
    }

    public void finishRepairing() {
        circleView.stopAnimation();
    }

    /** The wave pulses until stopWave. */
    public void startWaveAnimation() {
        stopWave();
        waveAnimator = ValueAnimator.ofFloat(1f, 0.2f);
        waveAnimator.setDuration(1200);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setRepeatMode(ValueAnimator.REVERSE);
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveView.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        waveAnimator.start();
    }

    public void stopWave() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
            waveAnimator = null;
        }
        waveView.setAlpha(1f);
    }

    public interface PortalAnimationListener {
        void onStart();

        void onDelay(long delay);
    }
}
