/*
 * Extends the JzvdStd video player so that its top bar, bottom bar and start button appear and
 * disappear through short animations. The UI-toggle and state callbacks (onClickUiToggle, the
 * changeUiTo methods and dissmissControlView) pick a target for each control by state and screen
 * mode. They then call setTopVisible, setBottomVisible or setStartVisible. Each of these records
 * the target in uShown, vShown or startShow and runs its own animator, cancelling the earlier one.
 * Bar heights measured after the first layout set the slide distance; until then the bars switch
 * without animation. Playing begins on the first rendered frame, and clicks on thumb, start and
 * back reach optional listeners.
 */
package com.dorvarex.lanvivan.moments.mediapalyer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import org.jetbrains.annotations.NotNull;
import cn.jzvd.JzvdStd;
import cn.jzvd.JZUtils;

import com.dorvarex.lanvivan.basesdk.hiido.HiidoReporter;
import com.dorvarex.lanvivan.basesdk.utils.DpUtils;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.utils.AnimatorCallback;
import com.dorvarex.lanvivan.utils.AnimatorHelper;

/**
 * JzvdStd with animated fades and slides for topContainer, bottomContainer and startButton, plus listeners for thumb, start and back
 * clicks.
 */
public class JzvdStdCustom extends JzvdStd {

    public static final String TAG = "JzvdStdCustom";

    /**
     * Optional listeners stored by the setters below. Each is null until set, and onClick skips a
     * null one.
     */
    private OnThumbClickListener thumbClickListener;

    private OnStartClickListener startClickListener;

    private OnNormalBackClickListener normalBackClickListener;

    public JzvdStdCustom(Context context) {
        super(context);
    }

    public JzvdStdCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each animator that has been created is handed to AnimatorHelper's cancel when the view
     * leaves its window. A null field means that control was never animated.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (slideAnimator != null) {
            AnimatorHelper.INSTANCE.cancel(slideAnimator);
        }
        if (fadeAnimator != null) {
            AnimatorHelper.INSTANCE.cancel(fadeAnimator);
        }
        if (bottomSlideAnimator != null) {
            AnimatorHelper.INSTANCE.cancel(bottomSlideAnimator);
        }
    }

    /**
     * After super.init creates the views, one-shot layout listeners copy the real heights of
     * topContainer and bottomContainer into uHeight and vHeight. Each listener removes itself on
     * its first call, so the heights are read once. Until then both stay -1, and the bar methods
     * only switch visibility.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        topContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                uHeight = topContainer.getHeight();
            }
        });

        bottomContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                vHeight = bottomContainer.getHeight();
            }
        });
    }

    /**
     * A play event is reported with the value 2 after the superclass has started the video.
     */
    @Override
    public void startVideo() {
        super.startVideo();
        HiidoReporter.INSTANCE.reportPlayEvent(2);
    }

    // 处理播放状态
    public void togglePlayback() {
        // && binds tighter than ||, so this runs when mediaInterface.isPlaying() is true, or when state is neither 5 nor 6.
        if (mediaInterface != null && (mediaInterface.isPlaying() || state != STATE_PAUSE && state != STATE_AUTO_COMPLETE)) {
            mediaInterface.pause();
            onStatePause();
        }
    }
    /**
     * The pause icon is used only in STATE_PLAYING, and the play icon in every other state except
     * STATE_ERROR. In STATE_ERROR the start button is made INVISIBLE and its icon is left as it
     * was. replayTextView is hidden in every branch.
     */
    @Override
    public void updateStartImage() {
        if (state == STATE_AUTO_COMPLETE) {
            startButton.setImageResource(R.drawable.jz_click_play_selector);
            replayTextView.setVisibility(GONE);
        } else if (state == STATE_PLAYING) {
            startButton.setImageResource(R.drawable.jz_click_pause_selector);
            replayTextView.setVisibility(GONE);
        } else if (state == STATE_ERROR) {
            startButton.setVisibility(INVISIBLE);
            replayTextView.setVisibility(GONE);
        } else {
            startButton.setImageResource(R.drawable.jz_click_play_selector);
            replayTextView.setVisibility(GONE);
        }
    }

    /**
     * The superclass handler is not called. Every info code is logged, but only the
     * first-frame-rendered code moves the player to playing, and only from STATE_PREPARED or
     * STATE_PREPARING_CHANGING_URL.
     */
    @Override
    public void onInfo(int what, int extra) {
        Log.d(TAG, "onInfo what - " + what + " extra - " + extra);
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            if (state == STATE_PREPARED || state == STATE_PREPARING_CHANGING_URL) {
                enterPlaying();
            }
        }
    }

    /**
     * The resume position is applied only when coming from STATE_PREPARED. An explicit
     * seekToInAdvance wins; otherwise the progress JZUtils saved for the current URL is used.
     * Coming from STATE_PREPARING_CHANGING_URL, no seek is made.
     */
    private void enterPlaying() {
        Log.i(TAG, "onStatePlaying  [" + this.hashCode() + "] ");
        if (state == STATE_PREPARED) {
            // seekToInAdvance is applied once and cleared so a later start does not seek again. A stored
            // position of 0 is never sought.
            if (seekToInAdvance != 0) {
                mediaInterface.seekTo(seekToInAdvance);
                seekToInAdvance = 0;
            } else {
                long position = JZUtils.getSavedProgress(getContext(), jzDataSource.getCurrentUrl());
                if (position != 0) {
                    mediaInterface.seekTo(position);
                }
            }
        }

        state = STATE_PLAYING;
        startProgressTimer();
        // The value 4 is View.INVISIBLE, so all seven controls are hidden at once when playing
        // begins.
        setAllControlsVisiblity(4, 4, 4, 4, 4, 4, 4);
        // Resetting startShow keeps the next setStartVisible(true) from returning early while startButton is
        // still visible.
        startShow = false;
    }

    /**
     * vShown, the last target given to the bottom bar, decides the direction. For playing and
     * pause, shown controls are cleared and hidden ones are shown. Preparing always goes to
     * changeUiToPreparing, and any other state gets only the refresh below.
     */
    @Override
    public void onClickUiToggle() {
        // While vShown is false, clarity is refreshed and setSystemTimeAndBattery() runs before the state branch.
        if(!vShown) {
            setSystemTimeAndBattery();
            clarity.setText(jzDataSource.getCurrentKey().toString());
        }

        if (state == STATE_PREPARING) {
            changeUiToPreparing();
            if(!vShown) {
                setSystemTimeAndBattery();
            }
        } else if (state == STATE_PLAYING) {
            if (vShown) {
                changeUiToPlayingClear();
            } else {
                changeUiToPlayingShow();
            }
        } else if (state == STATE_PAUSE) {
            if (vShown) {
                changeUiToPauseClear();
            } else {
                changeUiToPauseShow();
            }
        }
    }

    /**
     * Every branch acts only when vShown is true, so a call with the bars already hidden does
     * nothing. Unlike onClickUiToggle, it also covers STATE_AUTO_COMPLETE, where the completion
     * layout is rebuilt through changeUiToComplete.
     */
    @Override
    public void onCLickUiToggleToClear() {
        if (state == STATE_PREPARING) {
            if (vShown) {
                changeUiToPreparing();
            }
        } else if (state == STATE_PLAYING) {
            if (vShown) {
                changeUiToPlayingClear();
            }
        } else if (state == STATE_PAUSE) {
            if (vShown) {
                changeUiToPauseClear();
            }
        } else if (state == STATE_AUTO_COMPLETE) {
            if (vShown) {
                changeUiToComplete();
            }
        }
    }

    @Override
    public void changeUiToPlayingShow() {
        // Only SCREEN_NORMAL and SCREEN_FULLSCREEN are handled; other values of screen change nothing.
        switch (screen) {
            case SCREEN_NORMAL:
            case SCREEN_FULLSCREEN:
                // Loading bar, thumb, bottom progress bar and retry layout are hidden at once. The
                // three animated controls are then faded in.
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                // The icon is chosen before the start button's fade-in begins, so the button fades
                // in with its final image.
                updateStartImage();

                setTopVisible(true);
                setBottomVisible(true);
                setStartVisible(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void changeUiToPlayingClear() {
        Log.d(TAG, "changeUiToPlayingClear screen = " + screen);
        switch (screen) {
            case SCREEN_NORMAL:
            case SCREEN_FULLSCREEN:
                // Unlike the pause variant, the start button is also faded out here.
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                setTopVisible(false);
                setBottomVisible(false);
                setStartVisible(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void changeUiToPauseShow() {
        switch (screen) {
            case SCREEN_NORMAL:
            case SCREEN_FULLSCREEN:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                setTopVisible(true);
                setBottomVisible(true);
                setStartVisible(true);
                // This is the same as changeUiToPlayingShow, except the icon is set after the
                // animations have been started.
                updateStartImage();
                break;
            default:
                break;
        }
    }

    @Override
    public void changeUiToPauseClear() {
        Log.d(TAG, "changeUiToPauseClear screen = " + screen);
        switch (screen) {
            case SCREEN_NORMAL:
            case SCREEN_FULLSCREEN:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                // Unlike changeUiToPlayingClear(), the start control is left as it is.
                setTopVisible(false);
                setBottomVisible(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void dissmissControlView() {
        // In STATE_NORMAL, STATE_ERROR and STATE_AUTO_COMPLETE the controls are kept. In any other
        // state the hide is posted to the view's message queue, so it runs later on the UI thread.
        if (state != STATE_NORMAL
                && state != STATE_ERROR
                && state != STATE_AUTO_COMPLETE) {
            post(this::hideControls);
        }
    }

    private void hideControls() {
        setTopVisible(false);
        setBottomVisible(false);
        // The start control is hidden only in STATE_PLAYING.
        if (state == STATE_PLAYING) {
            setStartVisible(false);
        }
        // If a clarity popup exists, it is dismissed together with the bars.
        if (clarityPopWindow != null) {
            clarityPopWindow.dismiss();
        }
    }

    @Override
    public void changeUiToNormal() {
        // Only SCREEN_NORMAL is customised; other modes keep the superclass layout.
        if (screen == SCREEN_NORMAL) {
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
            updateStartImage();
        } else {
            super.changeUiToNormal();
        }
    }

    @Override
    public void changeUiToComplete() {
        // Normal mode fixes the static controls through setAllControlsVisiblity and then fades in
        // the start button. Fullscreen also slides the top bar in. Other screen modes change
        // nothing.
        switch (screen) {
            case SCREEN_NORMAL:
                setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                setStartVisible(true);
                updateStartImage();
                break;
            case SCREEN_FULLSCREEN:
                setAllControlsVisiblity(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                setTopVisible(true);
                setStartVisible(true);
                updateStartImage();
                break;
            default:
                break;
        }
    }

    @Override
    public void setScreenTiny() {
        super.setScreenTiny();
        // backButton is forced VISIBLE after the superclass has set up tiny mode.
        backButton.setVisibility(VISIBLE);
    }

    @Override
    public void setScreenNormal() {
        // Leaving fullscreen hides both bars at once, with no animation, and sets uShown and
        // vShown to false to match. The next toggle then shows them again. The end margin added
        // for the navigation bar is removed.
        super.setScreenNormal();
        if (bottomContainer.getVisibility() == VISIBLE) {
            bottomContainer.setVisibility(INVISIBLE);
            vShown = false;
        }
        if (topContainer.getVisibility() == VISIBLE) {
            topContainer.setVisibility(INVISIBLE);
            uShown = false;
        }
        setControlsMargin(0);
    }

    @Override
    public void setScreenFullscreen() {
        // topContainer is made VISIBLE directly after the superclass switches to fullscreen,
        // before the navigation-bar margin is set.
        super.setScreenFullscreen();
        topContainer.setVisibility(VISIBLE);
        // The margin is only set when the navigation bar height is positive; setScreenNormal() puts it back to
        // 0.
        int bottomHeight = DpUtils.getNavigationBarHeight(getContext());
        if (bottomHeight > 0) {
            setControlsMargin(bottomHeight);
        }

        HiidoReporter.INSTANCE.reportFullScreen();
    }

    private void setControlsMargin(int marginEnd) {
        // topContainer and bottomContainer must have RelativeLayout.LayoutParams or the cast throws. The params are set
        // again so the new margin is applied.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topContainer.getLayoutParams();
        params.setMarginEnd(marginEnd);
        topContainer.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)bottomContainer.getLayoutParams();
        params1.setMarginEnd(marginEnd);
        bottomContainer.setLayoutParams(params1);
    }

    /**
     * Bar heights in pixels are the slide distances for setTopVisible and setBottomVisible. A
     * value of -1 means the height is not yet measured and no slide is run.
     */
    private int uHeight = -1;
    private int vHeight = -1;

    /**
     * There is at most one animator per control. Each visibility method cancels and clears the
     * previous one before storing the new one.
     */
    private ValueAnimator slideAnimator;
    private ValueAnimator bottomSlideAnimator;
    private ValueAnimator fadeAnimator;

    /**
     * These hold the last target asked of the top and bottom bars, not their drawn visibility.
     * Both start false.
     */
    private boolean uShown = false;
    private boolean vShown = false;

    /**
     * Starts true, so a first setStartVisible(true) on an already visible start button returns
     * without animating.
     */
    private boolean startShow = true;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Thumb clicks go to the listener only in SCREEN_NORMAL and in STATE_AUTO_COMPLETE, STATE_NORMAL
        // or STATE_IDLE, and super.onClick is not called.
        if (id == R.id.thumb && this.screen == SCREEN_NORMAL && (state == STATE_AUTO_COMPLETE || state == STATE_NORMAL || state == STATE_IDLE)) {
            if (thumbClickListener != null) {
                thumbClickListener.onThumbClick();
            }
        } else if (id == R.id.start && (state == STATE_AUTO_COMPLETE || state == STATE_NORMAL || state == STATE_IDLE)) {
            if (startClickListener != null) {
                startClickListener.onStartClick();
            }
            super.onClick(v);
        } else if (id == R.id.back && this.screen == SCREEN_NORMAL
                && CONTAINER_LIST.size() == 0) {
            if (normalBackClickListener != null) {
                normalBackClickListener.onNormalBackClick();
            }
            backPress();
        } else {
            super.onClick(v);
        }
    }

    public void setOnThumbClickListener(OnThumbClickListener listener) {
        thumbClickListener = listener;
    }

    public void setOnStartClickListener(OnStartClickListener listener) {
        startClickListener = listener;
    }

    public void setOnNormalBackClickListener(OnNormalBackClickListener listener) {
        normalBackClickListener = listener;
    }

    /**
     * Applied in order to loadingProgressBar, thumbImageView, bottomProgressBar and mRetryLayout.
     */
    public void setViewsVisibility(int topLV, int topCI, int bottomSP, int radarView) {
        loadingProgressBar.setVisibility(topLV);
        thumbImageView.setVisibility(topCI);
        bottomProgressBar.setVisibility(bottomSP);
        mRetryLayout.setVisibility(radarView);
    }

    private void setStartVisible(final boolean visibility) {
        Logger.debug(TAG, " doStartAnim visibility = " + visibility + ",mStartShow = " + startShow);
        // startShow is the target last asked for, not the drawn state; a call returns early only
        // when the target is unchanged and startButton already matches it.
        if (startShow == visibility && visibility && startButton.getVisibility() == View.VISIBLE) return;//状态一至并且已经展示
        if (startShow == visibility && !visibility
                    && startButton.getVisibility() != View.VISIBLE) return;  // 状态一致且控件已经隐藏

        startShow = visibility;

        float fromAlpha  = startButton.getAlpha();
        float toAlpha;
        if (visibility) {
            toAlpha = 1.0f;
            // A fully opaque startButton restarts from 0 so the fade-in can be seen; a partly faded startButton
            // continues from its current alpha. For example, 0.4 goes to 1 over the full 300 ms.
            if (fromAlpha == 1f) {
                fromAlpha = 0f;
            }
        } else {
            toAlpha = 0f;
        }

        // Only one fade runs at a time, so two animators never set startButton's alpha together.
        if (fadeAnimator != null) {
            AnimatorHelper.INSTANCE.cancel(fadeAnimator);
            fadeAnimator = null;
        }
        final float fromAlpha1 = fromAlpha;
        final float toAlpha1 = toAlpha;
        // The animated value v is mapped to fromAlpha + v * (toAlpha - fromAlpha). For example,
        // hiding from alpha 1 at v = 0.25 sets alpha 0.75.
        fadeAnimator = AnimatorHelper.INSTANCE.startAnimator(0L, animDuration, new FastOutSlowInInterpolator(), new AnimatorCallback() {
            @Override
            public void onAnimationStart(@NotNull ValueAnimator animator) {
                //nothing
            }

            @Override
            public void onAnimationUpdate(@NotNull ValueAnimator animator) {
                // The button becomes VISIBLE on the first update, so a fade-in from INVISIBLE can
                // be seen. A fade-out keeps it VISIBLE until the end callback.
                if (startButton.getVisibility() != View.VISIBLE) {
                    startButton.setVisibility(View.VISIBLE);
                }
                float value = (float)animator.getAnimatedValue();
                startButton.setAlpha(fromAlpha1 + value * (toAlpha1 - fromAlpha1));
            }

            @Override
            public void onAnimationEnd(@NotNull ValueAnimator animator) {
                if (visibility) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE, not GONE, so startButton keeps its place in the layout.
                    startButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * This has the same early returns as setStartVisible, with uShown as the target. uShown is
     * updated before the height check, so it is correct even when no animation runs.
     */
    private void setTopVisible(final boolean visibility) {
        if (uShown == visibility && visibility && topContainer.getVisibility() == View.VISIBLE) return;
        if (uShown == visibility && !visibility
                && topContainer.getVisibility() != View.VISIBLE) return; // 状态一致且控件已经隐藏

        uShown = visibility;

        if (uHeight == -1) {
            if (visibility) {
                topContainer.setVisibility(View.VISIBLE);
            } else {
                topContainer.setVisibility(View.INVISIBLE);
            }
            return;
        }

        // Translation and alpha continue from their current values, so a reversed slide starts
        // where the cancelled one stopped. Example with uHeight 120: showing from rest
        // (translationY 0, alpha 1) starts at -120 and alpha 0 and ends at 0 and 1. Hiding ends at
        // -120 and alpha 0.
        float fromAlpha;
        float fromY  = topContainer.getTranslationY();
        fromAlpha = topContainer.getAlpha();
        float toAlpha;
        float toY;
        if (visibility) {
            toY = 0f;
            // A translation of 0 is read as fully shown or never moved, so the slide-in starts one
            // bar height above.
            if (fromY == 0f) {
                fromY = -uHeight;
            }
            toAlpha = 1.0f;
            if (fromAlpha == 1f) {
                fromAlpha = 0.0f;
            }
        } else {
            // Hiding slides topContainer up by its own height while fading to 0.
            toY = -uHeight;
            toAlpha = 0f;
        }

        if (slideAnimator != null) {
            AnimatorHelper.INSTANCE.cancel(slideAnimator);
            slideAnimator = null;
        }

        final float fromY1 = fromY;
        final float toY1 = toY;
        final float fromAlpha1 = fromAlpha;
        final float toAlpha1 = toAlpha;

        slideAnimator = AnimatorHelper.INSTANCE.startAnimator(0L, animDuration, new FastOutSlowInInterpolator(), new AnimatorCallback() {
            @Override
            public void onAnimationStart(@NotNull ValueAnimator animator) {
                //nothing
            }

            @Override
            public void onAnimationUpdate(@NotNull ValueAnimator animator) {
                // topContainer must be VISIBLE while it slides, even during a hide. The final
                // visibility is set in onAnimationEnd.
                if (topContainer.getVisibility() != View.VISIBLE) {
                    topContainer.setVisibility(View.VISIBLE);
                }

                float value = (float)animator.getAnimatedValue();
                topContainer.setTranslationY(fromY1 + (toY1 - fromY1) * value);
                topContainer.setAlpha(fromAlpha1 + value * (toAlpha1 - fromAlpha1));
            }

            @Override
            public void onAnimationEnd(@NotNull ValueAnimator animator) {
                super.onAnimationEnd(animator);
                if (visibility) {
                    topContainer.setVisibility(View.VISIBLE);
                } else {
                    topContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void setBottomVisible(final boolean visibility) {
        // This has the same early returns as setTopVisible, with vShown as the target. vShown is
        // also what onClickUiToggle and onCLickUiToggleToClear read.
        if (vShown == visibility && visibility && bottomContainer.getVisibility() == View.VISIBLE) return;
        if (vShown == visibility && !visibility
                && bottomContainer.getVisibility() != View.VISIBLE) return; // 状态一致且控件已经隐藏

        vShown = visibility;

        // Before vHeight is measured, bottomContainer is switched directly with no slide.
        if (vHeight == -1) {
            if (visibility) {
                bottomContainer.setVisibility(View.VISIBLE);
            } else {
                bottomContainer.setVisibility(View.INVISIBLE);
            }
            return;
        }

        float fromAlpha;
        float fromY  = bottomContainer.getTranslationY();
        fromAlpha = bottomContainer.getAlpha();
        float toAlpha;
        float toY;
        if (visibility) {
            toY = 0f;
            // Mirror of setTopVisible: bottomContainer starts and ends below its rest position. With vHeight 90
            // it shows from 90 to 0.
            if (fromY == 0f) {
                fromY = vHeight;
            }
            toAlpha = 1.0f;
            if (fromAlpha == 1f) {
                fromAlpha = 0.0f;
            }
        } else {
            // Hiding moves bottomContainer down by its own height while its alpha goes to 0.
            toY = vHeight;
            toAlpha = 0f;
        }

        if (bottomSlideAnimator != null) {
            AnimatorHelper.INSTANCE.cancel(bottomSlideAnimator);
            bottomSlideAnimator = null;
        }

        final float fromY1 = fromY;
        final float toY1 = toY;
        final float fromAlpha1 = fromAlpha;
        final float toAlpha1 = toAlpha;

        bottomSlideAnimator = AnimatorHelper.INSTANCE.startAnimator(0L, animDuration, new FastOutSlowInInterpolator(), new AnimatorCallback() {
            @Override
            public void onAnimationStart(@NotNull ValueAnimator animator) {
                //nothing
            }

            @Override
            public void onAnimationUpdate(@NotNull ValueAnimator animator) {
                if (bottomContainer.getVisibility() != View.VISIBLE) {
                    bottomContainer.setVisibility(View.VISIBLE);
                }

                float value = (float)animator.getAnimatedValue();
                // This uses the same interpolation as the top bar. For example, with vHeight 90,
                // hiding from 0 at v = 0.5 gives translationY 45.
                bottomContainer.setTranslationY(fromY1 + (toY1 - fromY1) * value);
                bottomContainer.setAlpha(fromAlpha1 + value * (toAlpha1 - fromAlpha1));
            }

            @Override
            public void onAnimationEnd(@NotNull ValueAnimator animator) {
                super.onAnimationEnd(animator);
                if (visibility) {
                    bottomContainer.setVisibility(View.VISIBLE);
                } else {
                    bottomContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * This one duration is shared by the start, top and bottom animators.
     */
    private static final long animDuration = 300L;

    /**
     * Fired from onClick for a thumb click in normal mode while the player is in
     * STATE_AUTO_COMPLETE, STATE_NORMAL or STATE_IDLE.
     */
    public interface OnThumbClickListener {
        void onThumbClick();
    }

    /**
     * Fired from onClick for a start click in those same states, before the superclass handles the
     * click.
     */
    public interface OnStartClickListener {
        void onStartClick();
    }

    /**
     * Fired from onClick for back in normal mode when CONTAINER_LIST is empty, just before
     * backPress.
     */
    public interface OnNormalBackClickListener {
        void onNormalBackClick();
    }
}
