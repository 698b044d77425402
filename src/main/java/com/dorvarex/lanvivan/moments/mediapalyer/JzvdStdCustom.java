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

import ads.impl.base.NotNull;
import cn.jzvd.JzvdStd;
import cn.jzvd.e;

import com.dorvarex.lanvivan.basesdk.hiido.HiidoReporter;
import com.dorvarex.lanvivan.basesdk.utils.DpUtils;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.utils.AnimatorCallback;
import com.dorvarex.lanvivan.utils.AnimatorHelper;

/**
 * JzvdStd with animated fades and slides for U, V and O, plus listeners for thumb, start and back
 * clicks.
 */
public class JzvdStdCustom extends JzvdStd {

    public static final String TAG = "JzvdStdCustom";

    private OnThumbClickListener thumbClickListener;

    private OnStartClickListener startClickListener;

    private OnNormalBackClickListener normalBackClickListener;

    public JzvdStdCustom(Context context) {
        super(context);
    }

    public JzvdStdCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancel running animators so their callbacks stop touching views after detach.
        if (slideAnimator != null) {
            AnimatorHelper.INSTANCE.cancel(slideAnimator);
        }
        if (fadeAnimator != null) {
            AnimatorHelper.INSTANCE.cancel(fadeAnimator);
        }
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // Heights are read once, after the first layout. Each listener removes itself, and until
        // it runs the height stays -1 and setTopVisible or setBottomVisible switch visibility
        // without animating.
        U.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                U.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                uHeight = U.getHeight();
            }
        });

        V.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                V.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                vHeight = V.getHeight();
            }
        });
    }

    @Override
    public void l() {
        super.l();
        HiidoReporter.INSTANCE.reportPlayEvent(2);
    }

    // 处理播放状态
    public void togglePlayback() {
        // && binds tighter than ||, so this runs when I.d() is true, or when C is neither 5 nor 6.
        if (I != null && (I.d() || C != 5 && C != 6)) {
            I.c();
            g();
        }
    }
    @Override
    public void Q() {
        if (C == 6) {
            O.setImageResource(R.drawable.jz_click_play_selector);
            aC.setVisibility(GONE);
        } else if (C == 4) {
            O.setImageResource(R.drawable.jz_click_pause_selector);
            aC.setVisibility(GONE);
        } else if (C == 7) {
            O.setVisibility(INVISIBLE);
            aC.setVisibility(GONE);
        } else {
            O.setImageResource(R.drawable.jz_click_play_selector);
            aC.setVisibility(GONE);
        }
    }

    @Override
    public void a(int what, int extra) {
        Log.d(TAG, "onInfo what - " + what + " extra - " + extra);
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            if (C == 3 || C == 2) {
                enterPlaying();
            }
        }
    }

    private void enterPlaying() {
        Log.i(TAG, "onStatePlaying  [" + this.hashCode() + "] ");
        if (C == 3) {
            // N is applied once and cleared so a later start does not seek again. A stored
            // position of 0 is never sought.
            if (N != 0) {
                I.a(N);
                N = 0;
            } else {
                long position = e.a(getContext(), E.a());
                if (position != 0) {
                    I.a(position);
                }
            }
        }

        C = 4;
        o();
        a(4, 4, 4, 4, 4, 4, 4);
        // Resetting startShow keeps the next setStartVisible(true) from returning early while O is
        // still visible.
        startShow = false;
    }

    @Override
    public void E() {
        // While vShown is false, aD is refreshed and F() runs before the state branch.
        if(!vShown) {
            F();
            aD.setText(E.b().toString());
        }

        if (C == 1) {
            J();
            if(!vShown) {
                F();
            }
        } else if (C == 4) {
            // Toggles: controls already shown are cleared, hidden ones are shown.
            if (vShown) {
                L();
            } else {
                K();
            }
        } else if (C == 5) {
            if (vShown) {
                N();
            } else {
                M();
            }
        }
    }

    @Override
    public void H() {
        // Clears controls only when they are currently shown; it never shows them.
        if (C == 1) {
            if (vShown) {
                J();
            }
        } else if (C == 4) {
            if (vShown) {
                L();
            }
        } else if (C == 5) {
            if (vShown) {
                N();
            }
        } else if (C == 6) {
            if (vShown) {
                O();
            }
        }
    }

    @Override
    public void K() {
        // Only screen modes 0 and 1 are handled; other values of D change nothing.
        switch (D) {
            case 0:
            case 1:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                Q();

                setTopVisible(true);
                setBottomVisible(true);
                setStartVisible(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void L() {
        Log.d(TAG, "changeUiToPlayingClear screen = " + D);
        switch (D) {
            case 0:
            case 1:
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
    public void M() {
        switch (D) {
            case 0:
            case 1:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                setTopVisible(true);
                setBottomVisible(true);
                setStartVisible(true);
                Q();
                break;
            default:
                break;
        }
    }

    @Override
    public void N() {
        Log.d(TAG, "changeUiToPauseClear screen = " + D);
        switch (D) {
            case 0:
            case 1:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                // Unlike L(), the start control is left as it is.
                setTopVisible(false);
                setBottomVisible(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void T() {
        if (C != 0
                && C != 7
                && C != 6) {
            // Posted, so the hide runs later on the view's message queue, not inside the caller.
            // States 0, 7 and 6 skip it.
            post(this::hideControls);
        }
    }

    private void hideControls() {
        setTopVisible(false);
        setBottomVisible(false);
        // The start control is hidden only in state 4.
        if (C == 4) {
            setStartVisible(false);
        }
        if (aE != null) {
            aE.dismiss();
        }
    }

    @Override
    public void I() {
        // Only D == 0 is customised; other modes keep the superclass layout.
        if (D == 0) {
            a(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
            Q();
        } else {
            super.I();
        }
    }

    @Override
    public void O() {
        switch (D) {
            case 0:
                a(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                setStartVisible(true);
                Q();
                break;
            case 1:
                a(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                setTopVisible(true);
                setStartVisible(true);
                Q();
                break;
            default:
                break;
        }
    }

    @Override
    public void t() {
        super.t();
        at.setVisibility(VISIBLE);
    }

    @Override
    public void s() {
        super.s();
        // Clearing uShown and vShown keeps the next setTopVisible or setBottomVisible(true) from
        // returning early.
        if (V.getVisibility() == VISIBLE) {
            V.setVisibility(INVISIBLE);
            vShown = false;
        }
        if (U.getVisibility() == VISIBLE) {
            U.setVisibility(INVISIBLE);
            uShown = false;
        }
        setControlsMargin(0);
    }

    @Override
    public void r() {
        super.r();
        U.setVisibility(VISIBLE);
        // The margin is only set when the navigation bar height is positive; s() puts it back to
        // 0.
        int bottomHeight = DpUtils.getNavigationBarHeight(getContext());
        if (bottomHeight > 0) {
            setControlsMargin(bottomHeight);
        }

        HiidoReporter.INSTANCE.reportFullScreen();
    }

    private void setControlsMargin(int marginEnd) {
        // U and V must have RelativeLayout.LayoutParams or the cast throws. The params are set
        // again so the new margin is applied.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)U.getLayoutParams();
        params.setMarginEnd(marginEnd);
        U.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)V.getLayoutParams();
        params1.setMarginEnd(marginEnd);
        V.setLayoutParams(params1);
    }

    /**
     * -1 means not measured yet; see a(Context).
     */
    private int uHeight = -1;
    private int vHeight = -1;

    private ValueAnimator slideAnimator;
    private ValueAnimator fadeAnimator;

    private boolean uShown = false;
    private boolean vShown = false;

    private boolean startShow = true;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Thumb clicks go to the listener only in D == 0 and states 6, 0 or -1, and super.onClick
        // is not called.
        if (id == R.id.thumb && this.D == 0 && (C == 6 || C == 0 || C == -1)) {
            if (thumbClickListener != null) {
                thumbClickListener.onThumbClick();
            }
        } else if (id == android.support.v4.R.id.start && (C == 6 || C == 0 || C == -1)) {
            if (startClickListener != null) {
                startClickListener.onStartClick();
            }
            super.onClick(v);
        } else if (id == R.id.back && this.D == 0
                && b_3.size() == 0) {
            if (normalBackClickListener != null) {
                normalBackClickListener.onNormalBackClick();
            }
            k();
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
     * Applied in order to av, ax, au and aG.
     */
    public void setViewsVisibility(int topLV, int topCI, int bottomSP, int radarView) {
        av.setVisibility(topLV);
        ax.setVisibility(topCI);
        au.setVisibility(bottomSP);
        aG.setVisibility(radarView);
    }

    private void setStartVisible(final boolean visibility) {
        Logger.debug(TAG, " doStartAnim visibility = " + visibility + ",mStartShow = " + startShow);
        // startShow is the target last asked for, not the drawn state; a call returns early only
        // when the target is unchanged and O already matches it.
        if (startShow == visibility && visibility && O.getVisibility() == View.VISIBLE) return;//状态一至并且已经展示
        if (startShow == visibility && !visibility
                    && O.getVisibility() != View.VISIBLE) return;  // 状态一致且控件已经隐藏

        startShow = visibility;

        float fromAlpha  = O.getAlpha();
        float toAlpha;
        if (visibility) {
            toAlpha = 1.0f;
            // A fully opaque O restarts from 0 so the fade-in can be seen; a partly faded O
            // continues from its current alpha. For example, 0.4 goes to 1 over the full 300 ms.
            if (fromAlpha == 1f) {
                fromAlpha = 0f;
            }
        } else {
            toAlpha = 0f;
        }

        // Only one fade runs at a time, so two animators never set O's alpha together.
        if (fadeAnimator != null) {
            AnimatorHelper.INSTANCE.cancel(fadeAnimator);
            fadeAnimator = null;
        }
        final float fromAlpha1 = fromAlpha;
        final float toAlpha1 = toAlpha;
        fadeAnimator = AnimatorHelper.INSTANCE.startAnimator(0L, animDuration, new FastOutSlowInInterpolator(), new AnimatorCallback() {
            @Override
            public void onStart(@NotNull ValueAnimator animator) {
                //nothing
            }

            @Override
            public void onUpdate(@NotNull ValueAnimator animator) {
                if (O.getVisibility() != View.VISIBLE) {
                    O.setVisibility(View.VISIBLE);
                }
                float value = (float)animator.getAnimatedValue();
                O.setAlpha(fromAlpha1 + value * (toAlpha1 - fromAlpha1));
            }

            @Override
            public void onEnd(@NotNull ValueAnimator animator) {
                if (visibility) {
                    O.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE, not GONE, so O keeps its place in the layout.
                    O.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void setTopVisible(final boolean visibility) {
        if (uShown == visibility && visibility && U.getVisibility() == View.VISIBLE) return;
        if (uShown == visibility && !visibility
                && U.getVisibility() != View.VISIBLE) return; // 状态一致且控件已经隐藏

        uShown = visibility;

        // Before the height is known there is no distance to slide, so visibility is switched at
        // once.
        if (uHeight == -1) {
            if (visibility) {
                U.setVisibility(View.VISIBLE);
            } else {
                U.setVisibility(View.INVISIBLE);
            }
            return;
        }

        float fromAlpha;
        float fromY  = U.getTranslationY();
        fromAlpha = U.getAlpha();
        float toAlpha;
        float toY;
        if (visibility) {
            toY = 0f;
            // A bar at rest starts one height above. With uHeight 120 it moves from -120 to 0, and
            // at value 0.5 it is at -60.
            if (fromY == 0f) {
                fromY = -uHeight;
            }
            toAlpha = 1.0f;
            if (fromAlpha == 1f) {
                fromAlpha = 0.0f;
            }
        } else {
            // Hiding slides U up by its own height while fading to 0.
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

        AnimatorHelper.INSTANCE.startAnimator(0L, animDuration, new FastOutSlowInInterpolator(), new AnimatorCallback() {
            @Override
            public void onStart(@NotNull ValueAnimator animator) {
                //nothing
            }

            @Override
            public void onUpdate(@NotNull ValueAnimator animator) {
                if (U.getVisibility() != View.VISIBLE) {
                    U.setVisibility(View.VISIBLE);
                }

                float value = (float)animator.getAnimatedValue();
                U.setTranslationY(fromY1 + (toY1 - fromY1) * value);
                U.setAlpha(fromAlpha1 + value * (toAlpha1 - fromAlpha1));
            }

            @Override
            public void onEnd(@NotNull ValueAnimator animator) {
                super.onEnd(animator);
                if (visibility) {
                    U.setVisibility(View.VISIBLE);
                } else {
                    U.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void setBottomVisible(final boolean visibility) {
        if (vShown == visibility && visibility && V.getVisibility() == View.VISIBLE) return;
        if (vShown == visibility && !visibility
                && V.getVisibility() != View.VISIBLE) return; // 状态一致且控件已经隐藏

        vShown = visibility;

        if (vHeight == -1) {
            if (visibility) {
                V.setVisibility(View.VISIBLE);
            } else {
                V.setVisibility(View.INVISIBLE);
            }
            return;
        }

        float fromAlpha;
        float fromY  = V.getTranslationY();
        fromAlpha = V.getAlpha();
        float toAlpha;
        float toY;
        if (visibility) {
            toY = 0f;
            // Mirror of setTopVisible: V starts and ends below its rest position. With vHeight 90
            // it shows from 90 to 0.
            if (fromY == 0f) {
                fromY = vHeight;
            }
            toAlpha = 1.0f;
            if (fromAlpha == 1f) {
                fromAlpha = 0.0f;
            }
        } else {
            toY = vHeight;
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

        AnimatorHelper.INSTANCE.startAnimator(0L, animDuration, new FastOutSlowInInterpolator(), new AnimatorCallback() {
            @Override
            public void onStart(@NotNull ValueAnimator animator) {
                //nothing
            }

            @Override
            public void onUpdate(@NotNull ValueAnimator animator) {
                if (V.getVisibility() != View.VISIBLE) {
                    V.setVisibility(View.VISIBLE);
                }

                float value = (float)animator.getAnimatedValue();
                V.setTranslationY(fromY1 + (toY1 - fromY1) * value);
                V.setAlpha(fromAlpha1 + value * (toAlpha1 - fromAlpha1));
            }

            @Override
            public void onEnd(@NotNull ValueAnimator animator) {
                super.onEnd(animator);
                if (visibility) {
                    V.setVisibility(View.VISIBLE);
                } else {
                    V.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Shared by the fade and slide animations, in milliseconds.
     */
    private static final long animDuration = 300L;

    public interface OnThumbClickListener {
        void onThumbClick();
    }

    public interface OnStartClickListener {
        void onStartClick();
    }

    public interface OnNormalBackClickListener {
        void onNormalBackClick();
    }
}
