/*
 * Drives the animated one-key repair screen: it moves a portal view, a wave view, two tip texts
 * and an items layout, and fades the background color as a repair passes through its states. A
 * caller binds the views with init, optionally sets the background view, listener, warning flag,
 * repair mode and final state, and then feeds state changes into onStateChanged and counts into
 * updateProgress. Each state picks texts from OneKeyPermissionController and runs a matching group
 * of animators. Collapse and expand share the same offset math, and the measured text width is
 * kept between calls so later text swaps can re-centre the portal. Animators are held in fields so
 * a new run can cancel the old one, and release cancels them and drops the shared instance.
 */
package com.yy.permission.sdk.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.permission.sdk.onekeyfixpermissions.OneKeyProcessListener;
import com.yy.permission.sdk.ui.view.PortalAnimationLayout;
import com.yy.permission.sdk.ui.view.SimpleAnimatorListener;

import ads.impl.base.BasicConfig;
import ads.impl.base.R;
import ads.impl.base.ScreenUtils;
import ads.impl.base.StringUtils;

/**
 * A single shared controller, which keeps view and animation state between calls, so init must be
 * called with the current screen's views before any animation method.
 */
public class OneKeyRepairController implements OneKeyProcessListener {

    private Context context;
    private View rootView;
    private View itemsLayout;
    private View backgroundView;
    private View warningView;
    private PortalAnimationLayout portalLayout;
    private TextView titleText;
    private TextView subtitleText;
    private TextView tipsText;
    private TextView descriptionText;
    private View waveView;
    private ValueAnimator progressAnimator;

    private static OneKeyRepairController instance;
    private OneKeyPermissionActivity.OnResultCallback listener;
    private Activity activity;
    /**
     * The widest a tip text may be before it wraps; it is set after the first layout pass, and
     * measureTextWidth falls back to the display width while it is still zero.
     */
    private int maxTextWidth;
    private ObjectAnimator backgroundAnimator;

    /**
     * Background colors as signed ARGB ints; animateBackground compares them by exact value.
     */
    public static final int COLOR_DEFAULT = -13334293;
    public static final int COLOR_SUCCESS = -14192959;
    public static final int COLOR_WARNING = -1094837;
    public static final int COLOR_PROGRESS = -4885475;
    public static final int COLOR_FINAL_PROGRESS = -7828176;
    /**
     * Highest progress value shown in the repairing title; animateProgress only ever raises it,
     * and startScanAnimation resets it to zero.
     */
    private int repairedCount;
    /**
     * Holds the three background steps between the default and warning colors that updateProgress
     * picks from by count.
     */
    private int[] colorSteps;
    /**
     * Tracks the color currently on screen, updated on each animation frame, so the next
     * background animation starts from wherever the last one stopped.
     */
    private int backgroundColor = COLOR_DEFAULT;
    /**
     * Width of the wider tip text from the last measure; switchTexts uses the change in this width
     * to shift the portal.
     */
    private int textWidth;
    private boolean warningEnabled;
    /**
     * Despite its name, updateProgress also stores its repair count here, and READY and ALLSUCCESS
     * read it.
     */
    private int failedCount;
    private boolean repairSuccess;
    private RepairState currentState;
    /**
     * Set while a switchTexts slide is running; further text switches are dropped until it ends or
     * is cancelled.
     */
    private boolean animating;
    private int screenHeight;
    private int screenWidth;
    /**
     * Selects which text pair showManualText uses: 1 gives button text and app name, any other
     * value gives OK text and brand hint.
     */
    private int repairMode;

    private OneKeyRepairController() {
        // The application context outlives any one activity, so the singleton can keep it after
        // release.
        context = BasicConfig.getInstance().getAppContext();
    }

    public static OneKeyRepairController getInstance() {
        // Double-checked creation; after release clears the instance, the next call builds a fresh
        // controller whose view fields are unset until init runs again.
        if (instance == null) {
            synchronized (OneKeyRepairController.class) {
                if (instance == null) {
                    instance = new OneKeyRepairController();
                }
            }
        }
        return instance;
    }

    public void init(Activity act, @NonNull View root) {
        this.activity = act;
        this.rootView = root;
        // These ids must exist in the root layout, since later methods dereference the views
        // without null checks.
        itemsLayout = rootView.findViewById(R.id.items_layout);
        warningView = rootView.findViewById(R.id.fix_warning);
        portalLayout = (PortalAnimationLayout) rootView.findViewById(R.id.one_key_portal_layout);
        titleText = (TextView) rootView.findViewById(R.id.repairing_title);
        subtitleText = (TextView) rootView.findViewById(R.id.repairing_subtitle);
        // Must run after the fields above are set, because initViews looks up children of
        // warningView and portalLayout.
        initViews();
    }

    public void setBackgroundView(View bgView) {
        this.backgroundView = bgView;
    }

    private int getAvailableHeight() {
        // Height is zero before layout, so the display height is used instead; the result is never
        // below the last recorded screenHeight.
        int availableHeight = rootView.getHeight();
        if (availableHeight <= 0) {
            availableHeight = rootView.getResources().getDisplayMetrics().heightPixels;
        }
        return Math.max(availableHeight, screenHeight);
    }

    public void hideWarning() {
        warningView.setVisibility(View.GONE);
    }

    public void setListener(OneKeyPermissionActivity.OnResultCallback listener) {
        this.listener = listener;
    }

    private void initViews() {
        tipsText = (TextView) warningView.findViewById(R.id.introduce_tips);
        descriptionText = (TextView) warningView.findViewById(R.id.introduce_tips_description);
        // Only the first tip gets text now; the description starts empty, so it measures as width
        // zero.
        tipsText.setText(OneKeyPermissionController.getInstance(context).getTitle());
        descriptionText.setText("");
        waveView = portalLayout.findViewById(R.id.one_key_wave);

        // Posted so it runs after the first layout pass, when getWidth and getHeight are real. For
        // example, a 1080 px root with a 200 px logo and 30 px for 10 dp gives maxTextWidth = 850.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int width = rootView.getWidth();
                int height = rootView.getHeight();
                screenWidth = width <= 0 ? rootView.getResources().getDisplayMetrics().widthPixels : width;
                screenHeight = height <= 0 ? rootView.getResources().getDisplayMetrics().heightPixels : height;
                maxTextWidth = screenWidth - portalLayout.getLogoWidth() - ScreenUtils.dipToPx(10.0F);
                tipsText.setMaxWidth(maxTextWidth);
                descriptionText.setMaxWidth(maxTextWidth);
            }
        });

        // Three steps that end on the warning color, so counts 1, 2 and 3 in updateProgress move
        // the background step by step toward it.
        colorSteps = createGradientColors(COLOR_DEFAULT, COLOR_WARNING, 3);
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public void setRepairSuccess(boolean success) {
        this.repairSuccess = success;
    }

    public void setCurrentState(RepairState state) {
        this.currentState = state;
    }

    /**
     * Main entry for repair progress: each state sets texts, starts or stops the wave, and moves
     * the background color.
     */
    @Override
    public void onStateChanged(RepairState state) {
        switch (state) {
            case READY:
                // READY shows the warning look and text; showSuccessState crossfades the texts
                // instead of setting them outright.
                animateBackground(COLOR_WARNING, 666, null);
                stopWaveAnimation();
                showSuccessState(failedCount);
                break;
            case REPAIRING:
                // The title joins the controller's subtitle with a formatted count, the same way
                // animateProgress rebuilds it on each frame.
                String title = OneKeyPermissionController.getInstance(context).getSubtitle()
                        + context.getString(R.string.scan_result_repairing_title, repairedCount);
                titleText.setText(title);
                subtitleText.setText(OneKeyPermissionController.getInstance(context).getFunctionName());
                // The value passed as delay becomes the expand animation's duration: 500 ms with
                // the warning shown, 0 ms otherwise, which snaps the layout open.
                startScanAnimation(false, warningEnabled ? 500 : 0);
                break;
            case REPAIROVER:
                // The final look is chosen by currentState, not by this event, so setCurrentState
                // must have been called first; listener must be set too, because the runnable
                // calls it without a check.
                dispatchFinalState(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(repairSuccess);
                    }
                }, currentState);
                break;
            case MANUALLY:
                showManualText();
                stopWaveAnimation();
                if (portalLayout != null) {
                    portalLayout.showWarningState();
                }
                animateBackground(COLOR_WARNING, 1000, null);
                break;
            case ALLSUCCESS:
                // The count is cleared before use, so showResultState always takes its
                // single-failure branch here.
                setFailedCount(0);
                showResultState(failedCount);
                animateBackground(COLOR_SUCCESS, 1000, null);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards both portal events to the caller's listener and chains this controller's steps onto
     * them: the collapse starts with the portal animation, and the scan text appears after the
     * reported delay.
     */
    public void playPortalAnimation(final PortalAnimationLayout.PortalAnimationListener portalAnimationListener, final OneKeyPermissionActivity.OnCompleteCallback completeCallback) {
        portalLayout.playPortalAnimation(new PortalAnimationLayout.PortalAnimationListener() {
            @Override
            public void onStart() {
                portalAnimationListener.onStart();
                // 567 ms collapse; the callback fires when the collapse set ends.
                OneKeyRepairController.this.playCollapseAnimation(completeCallback, 567);
            }

            @Override
            public void onDelay(long delay) {
                portalAnimationListener.onDelay(delay);
                portalLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showScanText();
                    }
                }, delay);
            }
        });
    }

    /**
     * Plays the four collapse animators together with deceleration, while the portal's own shrink
     * (600 ms) runs alongside and is not tied to the set's end callback.
     */
    public void playCollapseAnimation(final OneKeyPermissionActivity.OnCompleteCallback completeCallback, int duration) {
        ValueAnimator[] valueAnimators = createCollapseAnimators();
        AnimatorSet collapseSet = new AnimatorSet();
        collapseSet.setDuration(duration);
        collapseSet.setInterpolator(new DecelerateInterpolator());
        collapseSet.playTogether(valueAnimators);
        collapseSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The portal stops taking inner clicks once the collapse begins, and nothing here
                // sets the listener back.
                portalLayout.setOnInnerClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (completeCallback != null) {
                    completeCallback.onComplete();
                }
            }
        });
        collapseSet.start();
        portalLayout.playShrinkAnimation(600);
    }

    public void resetLayout() {
        portalLayout.reset();
    }

    private ValueAnimator[] createCollapseAnimators() {
        // The portal offset follows the wider of the two texts, and that width is saved for
        // switchTexts to compare against later.
        int descriptionWidth = measureTextWidth(tipsText.getText(), tipsText.getPaint());
        int textWidth2 = measureTextWidth(descriptionText.getText(), descriptionText.getPaint());
        descriptionWidth = descriptionWidth > textWidth2 ? descriptionWidth : textWidth2;
        textWidth = descriptionWidth;
        LayoutOffsets layoutOffsets = new LayoutOffsets();
        layoutOffsets.startX = 0;
        // Shift the portal left by half the text width plus 5 dp: with 400 px text and 15 px for 5
        // dp, deltaX is -215. deltaY, half the logo width plus 5 dp, becomes the texts' horizontal
        // offset in createHorizontalAnimator.
        layoutOffsets.deltaX = -(descriptionWidth / 2) - ScreenUtils.dipToPx(5.0F);
        layoutOffsets.startY = 0;
        layoutOffsets.deltaY = portalLayout.getLogoWidth() / 2 + ScreenUtils.dipToPx(5.0F);

        // Moves the portal up so its inner area ends near the top; with a 1920 px screen and 400
        // px inner height it animates to -760.
        int targetTranslationY = screenHeight / 2 - portalLayout.getInnerHeight() / 2;
        ValueAnimator translateYAnimator = createTranslateAnimator((int) portalLayout.getTranslationY(), -targetTranslationY);
        ValueAnimator handleToppingAnimator = createTopAnimator(getAvailableHeight(), portalLayout.getInnerHeight());
        ValueAnimator handleView1ATeranlateX = createHorizontalAnimator(layoutOffsets, true);

        // The wave shrinks to 16/26, about 0.615, of its size; createExpandAnimators scales it
        // back from the same ratio.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 16.0f / 26.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 16.0f / 26.0f);
        ObjectAnimator scaleWaveAnimator = ObjectAnimator.ofPropertyValuesHolder(waveView, scaleX, scaleY);

        // skipHorizontalAnimation relies on the horizontal animator staying at index 2 of this
        // array.
        return new ValueAnimator[]{translateYAnimator, handleToppingAnimator, handleView1ATeranlateX, scaleWaveAnimator};
    }

    public void animateBackground(int targetColor, long duration, final AnimationCallback callback) {
        // A target equal to the current color returns early, so no animation runs and the callback
        // gets neither onStart nor onEnd.
        if (backgroundColor == targetColor) {
            return;
        }

        if (backgroundAnimator != null) {
            // Cancelling keeps backgroundColor at the last frame's value, so the new animation
            // continues smoothly from there.
            backgroundAnimator.cancel();
        }

        // ArgbEvaluator mixes the channels; a plain int evaluator would step through unrelated
        // colors. The animator calls the root's setBackgroundColor, and each frame is copied to
        // backgroundView if one is set.
        backgroundAnimator = ObjectAnimator.ofInt(rootView, "backgroundColor", backgroundColor, targetColor);
        backgroundAnimator.setDuration(duration);
        backgroundAnimator.setEvaluator(new ArgbEvaluator());
        backgroundAnimator.setInterpolator(new LinearInterpolator());
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                backgroundColor = (Integer) animation.getAnimatedValue();
                if (backgroundView != null) {
                    backgroundView.setBackgroundColor(backgroundColor);
                }
            }
        });
        backgroundAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        backgroundAnimator.start();
    }

    // Linear RGB steps from startColor to endColor; the start color itself is not included.
    public int[] createGradientColors(int startColor, int endColor, int colorSteps) {
        // A zero step count becomes one step, which returns just the end color instead of dividing
        // by zero.
        if (colorSteps == 0) {
            colorSteps = 1;
        }
        int[] colors = new int[colorSteps];
        int r1 = Color.red(startColor);
        int g1 = Color.green(startColor);
        int b1 = Color.blue(startColor);

        int r2 = Color.red(endColor);
        int g2 = Color.green(endColor);
        int b2 = Color.blue(endColor);

        // Steps are fractional and each channel is truncated to int. For example, red from 0 to 90
        // in 3 steps gives 30, 60 and 90, and alpha is always forced to fully opaque.
        float rStep = (r2 - r1) * 1.0f / colorSteps;
        float gStep = (g2 - g1) * 1.0f / colorSteps;
        float bStep = (b2 - b1) * 1.0f / colorSteps;

        for (int i = 1; i <= colorSteps; i++) {
            int r = (int) (r1 + rStep * i);
            int g = (int) (g1 + gStep * i);
            int b = (int) (b1 + bStep * i);

            int color = Color.argb(0xff, r, g, b);
            colors[i - 1] = color;
        }
        return colors;
    }

    /**
     * The failedCount argument is not read here; the text pair always comes from the description
     * and extra text, and it is swapped in through the crossfade.
     */
    public void showSuccessState(int failedCount) {
        if (portalLayout != null) {
            portalLayout.showWarningState();
        }
        String text = OneKeyPermissionController.getInstance(context).getDescription();
        String extraText = OneKeyPermissionController.getInstance(context).getExtraText();
        switchTexts(text, extraText);
    }

    public void showRetryText() {
        String title = OneKeyPermissionController.getInstance(context).getDescription();
        String description = context.getString(R.string.one_key_retry_btn_text_description);
        setTexts(title, description);
    }

    public void showManualText() {
        // Manual text depends on repairMode as set by setRepairMode before the state arrives.
        if (repairMode == 1) {
            String buttonText = OneKeyPermissionController.getInstance(context).getButtonText();
            String description = OneKeyPermissionController.getInstance(context).getAppName();
            setTexts(buttonText, description);
        } else {
            String okText = OneKeyPermissionController.getInstance(context).getOkText();
            String brandHint = OneKeyPermissionController.getInstance(context).getBrandHint();
            setTexts(okText, brandHint);
        }
    }

    public void stopWaveAnimation() {
        if (portalLayout != null) {
            portalLayout.stopWave();
        }
    }

    public void showResultState(int failedCount) {
        if (portalLayout != null) {
            portalLayout.showSuccessState();
        }
        // More than one failure picks OK text and brand hint; zero or one picks setting text and
        // package hint. ALLSUCCESS always passes 0.
        if (failedCount > 1) {
            String title = OneKeyPermissionController.getInstance(context).getOkText();
            String description = OneKeyPermissionController.getInstance(context).getBrandHint();
            setTexts(title, description);
        } else {
            String title = OneKeyPermissionController.getInstance(context).getSettingText();
            String description = OneKeyPermissionController.getInstance(context).getPackageHint();
            setTexts(title, description);
        }
    }

    /**
     * Reverse of the collapse, played with acceleration; the callback runs when every animator in
     * the set has ended.
     */
    public void playExpandAnimation(final CompletionCallback completeCallback, int duration) {
        ValueAnimator[] valueAnimators = createExpandAnimators();
        AnimatorSet expandSet = new AnimatorSet();
        expandSet.setDuration(duration);
        expandSet.setInterpolator(new AccelerateInterpolator());
        expandSet.playTogether(valueAnimators);
        expandSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completeCallback != null) {
                    completeCallback.onComplete();
                }
            }
        });
        expandSet.start();
    }

    public ValueAnimator[] createExpandAnimators() {
        LayoutOffsets layoutOffsets = new LayoutOffsets();
        // Starting from the current horizontal position with end value 0 makes
        // createHorizontalAnimator slide the portal back to 0, and the zeroed text pair returns
        // the texts to 0 too.
        layoutOffsets.startX = (int) portalLayout.getTranslationX();
        layoutOffsets.deltaX = 0;

        // Runs from the collapsed position (-(screenHeight/2 - inner/2)) down to minus half the
        // inner height. The start value is recomputed, not read from the view.
        ValueAnimator translateYAnimator = createTranslateAnimator(-(screenHeight / 2 - portalLayout.getInnerHeight() / 2), -(portalLayout.getInnerHeight() / 2));
        // The items layout's top margin grows from the inner height back to the full available
        // height.
        ValueAnimator handleToppingAnimator = createTopAnimator(portalLayout.getInnerHeight(), getAvailableHeight());
        ValueAnimator handleView1ATeranlateX = createHorizontalAnimator(layoutOffsets, false);

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 16.0f / 26.0f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 16.0f / 26.0f, 1.0f);
        ObjectAnimator valueAnimator5 = ObjectAnimator.ofPropertyValuesHolder(waveView, scaleX, scaleY);

        return new ValueAnimator[]{translateYAnimator, handleToppingAnimator, handleView1ATeranlateX, valueAnimator5};
    }

    /**
     * Moves the portal vertically between two pixel positions; float frames are applied as they
     * come.
     */
    private ValueAnimator createTranslateAnimator(final int start, final int to) {
        ValueAnimator translateAnimator = ValueAnimator.ofFloat((float) start, (float) to);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                portalLayout.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        translateAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // On end, snaps to the exact target so no rounding is left from the last frame.
                portalLayout.setTranslationY(to);
            }
        });
        return translateAnimator;
    }

    // Animates the top margin of the items layout through the "top" property values.
    private ValueAnimator createTopAnimator(final int start, final int to) {
        // ObjectAnimator also calls itemsLayout.setTop for each value, and the listener then turns
        // the same value into a top margin. The layout params must be RelativeLayout.LayoutParams
        // or the cast throws.
        ObjectAnimator animator = ObjectAnimator.ofInt(itemsLayout, "top", start, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int top = (Integer) animation.getAnimatedValue("top");
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemsLayout.getLayoutParams();
                params.topMargin = top;
                itemsLayout.requestLayout();
            }
        });
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemsLayout.getLayoutParams();
                // Applies the exact final margin after the last frame.
                params.topMargin = to;
                itemsLayout.requestLayout();
            }
        });
        return animator;
    }

    /**
     * One 0 to 1 fraction drives the portal's horizontal offset from the X pair and both texts'
     * horizontal offsets from the Y pair.
     */
    private ValueAnimator createHorizontalAnimator(final LayoutOffsets layoutOffsets, final boolean visibleAtEnd) {
        // The delta fields act as end positions: a collapse pair of 0 and -215 gives a move of
        // -215, and an expand pair of -215 and 0 gives +215, which returns to 0.
        final int deltaX = layoutOffsets.deltaX - layoutOffsets.startX;
        final int deltaY = layoutOffsets.deltaY - layoutOffsets.startY;
        ValueAnimator horizontalAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        horizontalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                portalLayout.setTranslationX(layoutOffsets.startX + deltaX * fraction);
                tipsText.setTranslationX(layoutOffsets.startY + deltaY * fraction);
                descriptionText.setTranslationX(layoutOffsets.startY + deltaY * fraction);
            }
        });
        horizontalAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel goes through the end handler, so the views still land at their end
                // positions.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                portalLayout.setTranslationX(layoutOffsets.startX + deltaX);
                tipsText.setTranslationX(layoutOffsets.startY + deltaY);
                descriptionText.setTranslationX(layoutOffsets.startY + deltaY);
                // On collapse the texts appear only once they are in place; on expand they are
                // hidden as the animation starts.
                if (visibleAtEnd) {
                    tipsText.setVisibility(View.VISIBLE);
                    descriptionText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (!visibleAtEnd) {
                    tipsText.setVisibility(View.INVISIBLE);
                    descriptionText.setVisibility(View.INVISIBLE);
                }
            }
        });
        return horizontalAnimator;
    }

    public void showScanText() {
        // Context may be null after release, so it is fetched again from the app config before it
        // is used.
        if (context == null) {
            context = BasicConfig.getInstance().getAppContext();
        }
        titleText.setVisibility(View.VISIBLE);
        // The subtitle is given its text here but stays invisible until startScanAnimation shows
        // both lines.
        subtitleText.setVisibility(View.INVISIBLE);
        String title = OneKeyPermissionController.getInstance(context).getTitle();
        titleText.setText(title);
        String subtitle = OneKeyPermissionController.getInstance(context).getDescription() + "4";
        subtitleText.setText(subtitle);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.accessibility_super_permission_scan_text);
        // Clearing first restarts the scan-text animation from its beginning if it is already
        // running.
        titleText.clearAnimation();
        titleText.startAnimation(animation);
    }

    public void updateProgress(int repaired) {
        // Only counts up to the number of gradient steps (3) change anything; larger counts return
        // without a color, text or count update.
        if (repaired > colorSteps.length) {
            return;
        }
        // Counts of 0 and below use the first step. Count 2, for example, animates to
        // colorSteps[1] over one second.
        int color = colorSteps[repaired - 1 < 0 ? 0 : repaired - 1];
        animateBackground(color, 1000, null);
        if (warningEnabled) {
            // A null title leaves the current first tip unchanged, because setTexts skips empty
            // values.
            setTexts(null, context.getString(R.string.fix_introduce_warning_new, repaired));
        }
        // Stores the count so a later READY or ALLSUCCESS can read it.
        setFailedCount(repaired);
    }

    public void release() {
        // Checks the static field, not this object, so a second call, or a call on an old instance
        // after a new one exists, does nothing.
        if (instance != null) {
            stopWaveAnimation();
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            if (backgroundAnimator != null) {
                backgroundAnimator.cancel();
            }
            activity = null;
            // Dropping the static reference makes the next getInstance build a new controller; the
            // view fields on this one are not cleared.
            instance = null;
        }
    }

    private void startScanAnimation(final boolean success, int delay) {
        titleText.setVisibility(View.VISIBLE);
        subtitleText.setVisibility(View.VISIBLE);
        // Progress restarts from zero each time, since animateProgress starts counting from
        // repairedCount.
        repairedCount = 0;
        portalLayout.startRepairing();
        CompletionCallback completeCallback = new CompletionCallback() {
            @Override
            public void onComplete() {
                portalLayout.startWaveAnimation();
                if (!warningEnabled) {
                    // Without the warning phase the background first jumps to the warning color,
                    // so the fade toward the progress color always starts from the same point.
                    backgroundColor = COLOR_WARNING;
                }
                animateBackground(COLOR_PROGRESS, 7000, null);
                // Two stages: 0 to 70 over 7 s, then 70 to 90 over 10 s with a matching background
                // fade. A later animateProgress cancels the first stage, and Android calls
                // onAnimationEnd after a cancel, so the flag keeps the second stage from starting.
                animateProgress(70, 7000, new AnimatorListenerAdapter() {
                    private boolean shouldContinue = true;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (shouldContinue) {
                            animateBackground(COLOR_FINAL_PROGRESS, 10000, null);
                            animateProgress(90, 10000, null, null, success);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        shouldContinue = false;
                    }
                }, null, success);
            }
        };
        // The expand must finish before the wave and progress start, so with a 0 ms duration they
        // start almost at once.
        playExpandAnimation(completeCallback, delay);
    }

    private void dispatchFinalState(Runnable completeCallback, RepairState state) {
        // Only MANUALLY and ALLSUCCESS run the callback; any other state ends silently. A null
        // state makes the enum switch throw.
        switch (state) {
            case MANUALLY:
                showManualText();
                playManualAnimation(completeCallback);
                break;
            case ALLSUCCESS:
                showResultState(failedCount);
                playSuccessAnimation(completeCallback);
                break;
            default:
                break;
        }
    }

    public void skipHorizontalAnimation() {
        // Builds a fresh collapse set, which also updates textWidth, and starts only the
        // horizontal one with zero duration, so the portal and texts jump to their collapsed
        // horizontal positions while the vertical, margin and wave animators are never started.
        ValueAnimator[] animators = createCollapseAnimators();
        if (animators != null && animators.length >= 3) {
            animators[2].setDuration(0).start();
        }
    }

    public void setTexts(String text, String extraText) {
        if (tipsText != null) {
            // Null or empty values keep the current text, so callers can update just one of the
            // two lines.
            if (!StringUtils.isEmpty(text)) {
                tipsText.setText(text);
            }
        }
        if (descriptionText != null) {
            if (!StringUtils.isEmpty(extraText)) {
                descriptionText.setText(extraText);
            }
        }
    }

    public void switchTexts(final String title, final String description) {
        // A switch arriving during the slide is dropped entirely, and its texts are never shown.
        if (animating) {
            return;
        }

        if (portalLayout == null || warningView == null || tipsText == null || descriptionText == null) {
            return;
        }
        ValueAnimator alphaValueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        // 400 ms fade out, then one reversed repeat back in, 800 ms in total to match the slide.
        // The texts change at the repeat, when the warning view is fully transparent.
        alphaValueAnimator.setDuration(400);
        alphaValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaValueAnimator.setRepeatCount(1);
        alphaValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                warningView.setAlpha(alpha);
            }
        });
        alphaValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                setTexts(title, description);
            }
        });

        int descriptionWidth = measureTextWidth(title, tipsText.getPaint());
        int textWidth2 = measureTextWidth(description, descriptionText.getPaint());
        descriptionWidth = descriptionWidth > textWidth2 ? descriptionWidth : textWidth2;
        // The portal shifts by half the change in text width: going from 400 px to 300 px gives
        // +50, which keeps the texts and logo centred together.
        final int offset = (textWidth - descriptionWidth) / 2;
        // Stored at once, before the animation runs, so the next switch measures against the new
        // width.
        textWidth = descriptionWidth;
        // Starts from the portal's current offset, so repeated switches add up instead of
        // resetting.
        final float translationX = portalLayout.getTranslationX();
        ValueAnimator translateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        translateAnimator.setDuration(800);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offsetTranslationX = (Float) animation.getAnimatedValue() * offset;
                portalLayout.setTranslationX(translationX + offsetTranslationX);
            }
        });
        translateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaValueAnimator, translateAnimator);
        animatorSet.start();
    }

    // Width of a single line of text, or the full available width when it wraps.
    private int measureTextWidth(CharSequence text, TextPaint paint) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            if (maxTextWidth <= 0) {
                maxTextWidth = rootView.getResources().getDisplayMetrics().widthPixels;
            }
            StaticLayout layout = new StaticLayout(text, paint, maxTextWidth, Layout.Alignment.ALIGN_NORMAL, 0, 0, true);
            // For example, text that fits in 850 px returns its own line width, while text that
            // wraps returns the full 850.
            return layout.getLineCount() > 1 ? maxTextWidth : (int) layout.getLineWidth(0);
        }
    }

    private void playSuccessAnimation(Runnable completeCallback) {
        // Progress runs to 100 in one second with acceleration; the wave stop, finishRepairing and
        // 850 ms collapse happen only after it ends.
        animateProgress(100, 1000, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                stopWaveAnimation();
                portalLayout.finishRepairing();
                playCollapseAnimation(new OneKeyPermissionActivity.OnCompleteCallback() {
                    @Override
                    public void onComplete() {
                        titleText.setVisibility(View.GONE);
                        subtitleText.setVisibility(View.GONE);
                    }
                }, 850);
            }
        }, new AccelerateInterpolator(), false);
        // The callback runs right after the progress animation starts, not after the collapse, so
        // the result listener fires while the success animation is still playing.
        if (completeCallback != null) {
            completeCallback.run();
        }
    }

    private void playManualAnimation(Runnable completeCallback) {
        // Cancelling here also stops the 70 to 90 stage from starting, through the flag in
        // startScanAnimation.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        stopWaveAnimation();
        portalLayout.finishRepairing();
        playCollapseAnimation(new OneKeyPermissionActivity.OnCompleteCallback() {
            @Override
            public void onComplete() {
                titleText.setVisibility(View.GONE);
                subtitleText.setVisibility(View.GONE);
            }
        }, 850);
        if (completeCallback != null) {
            completeCallback.run();
        }
    }

    private void animateProgress(int targetProgress, int duration, AnimatorListenerAdapter listenerAdapter, Interpolator interpolator, final boolean success) {
        // Only one progress animator runs at a time; cancelling the old one fires its listener,
        // which the scan chain relies on.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        // Starts at the current count, so progress keeps going from where the last stage stopped
        // instead of jumping back.
        progressAnimator = ValueAnimator.ofInt(repairedCount, targetProgress);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (Integer) animation.getAnimatedValue();
                // The count only rises; a frame below the current value leaves it unchanged, so
                // the title never counts backward.
                if (progress > repairedCount) {
                    repairedCount = progress;
                }
                String title = OneKeyPermissionController.getInstance(context).getSubtitle()
                        + context.getString(R.string.scan_result_repairing_title, repairedCount);
                titleText.setText(title);
            }
        });
        if (listenerAdapter != null) {
            progressAnimator.addListener(listenerAdapter);
        }
        if (interpolator != null) {
            progressAnimator.setInterpolator(interpolator);
        }
        progressAnimator.setDuration(duration);
        progressAnimator.start();
    }

    /**
     * Read when scanning starts (expand duration and background start), and in updateProgress to
     * decide whether warning text is shown.
     */
    public void setWarningEnabled(boolean warningEnabled) {
        this.warningEnabled = warningEnabled;
    }

    public void setRepairMode(int repairMode) {
        this.repairMode = repairMode;
    }

    /**
     * Input to createHorizontalAnimator: startX with deltaX are the portal's start and end
     * offsets, and startY with deltaY are the texts' start and end horizontal offsets.
     */
    class LayoutOffsets {
        public int startX;
        public int deltaX;
        public int startY;
        public int deltaY;

        public void reset() {
            this.startX = 0;
            this.deltaX = 0;
            this.startY = 0;
            this.deltaY = 0;
        }
    }

    /**
     * Called once the expand animation set has ended.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Called from the background animator's start and end; Android also calls end after a cancel.
     */
    public interface AnimationCallback {
        void onStart();

        void onEnd();
    }
}
