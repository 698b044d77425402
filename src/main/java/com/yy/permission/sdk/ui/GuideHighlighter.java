package com.yy.permission.sdk.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.yy.permission.sdk.ui.widget.ToggleButton;

import java.util.List;

/**
 * Plays the guide's hint in a loop: the tip rows light up one after another, then the finger
 * (the last item) shows and the switch slides on.
 */
public class GuideHighlighter {

    private static final long STEP_MS = 800;
    private static final float DIM_ALPHA = 0.3f;

    private final Context context;
    private List<View> items;
    private ToggleButton toggle;
    private ValueAnimator animator;

    public GuideHighlighter(Context context) {
        this.context = context;
    }

    public void setup(List<View> items, View finger, ToggleButton toggle) {
        this.items = items;
        this.toggle = toggle;
        apply(0f);
    }

    public void start() {
        stop();
        if (items == null || items.isEmpty()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, items.size());
        animator.setDuration(STEP_MS * items.size());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void release() {
        stop();
        items = null;
        toggle = null;
    }

    private void apply(float position) {
        if (items == null) {
            return;
        }
        int current = (int) position;
        for (int i = 0; i < items.size(); i++) {
            View item = items.get(i);
            if (item != null) {
                item.setAlpha(i <= current ? 1f : DIM_ALPHA);
            }
        }
        if (toggle != null) {
            toggle.setFraction(current >= items.size() - 1 ? Math.min(1f, position - current) : 0f);
        }
    }
}
