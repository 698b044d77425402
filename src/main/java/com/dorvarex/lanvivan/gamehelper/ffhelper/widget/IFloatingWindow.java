/*
 * Shows a draggable floating icon over an Activity inside a PopupWindow, switching between an
 * expanded and a collapsed image. create records the screen size and posts prepare to the decor
 * view, and prepare builds the popup and its views. show stores its request in shouldShow, so a
 * call made before prepare finishes is carried out when prepare ends. Dragging moves the popup
 * within the screen. A release after a real drag saves the position to a multi-process preference
 * that show reads. A tap slides the icon to a screen edge instead. About two seconds after release
 * or slide, hideIconRunnable switches to the collapsed image.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.basesdk.utils.DpUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply both drawables and the click action. One instance holds at most one popup at a
 * time, and destroy releases it.
 */
public abstract class IFloatingWindow {
    private static final String TAG = "IFloatingWindow";
    private static final String X_INIT_POSITION = "x_init_position";
    private static final String Y_INIT_POSITION = "y_init_position";
    private Activity activity;
    private ViewGroup contentView;
    /**
     * True from create until prepare finishes or destroy runs. createAndShow checks it so a second
     * prepare is not posted while one is pending.
     */
    private AtomicBoolean creating = new AtomicBoolean(false);
    /**
     * Records that show was requested even if the popup did not exist yet. prepare reads it to
     * replay the request, and destroy clears it.
     */
    private AtomicBoolean shouldShow = new AtomicBoolean(false);
    private PopupWindow popupWindow;
    private ImageView expandedIcon;
    private ImageView collapsedIcon;
    private DragFrameLayout dragLayout;
    /**
     * Bounds used for clamping drags, validating saved positions and choosing the snap edge. They
     * are set only in create.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * 创建指定Activity上的HUD
     *
     * @param activity 目标依附的activity
     */
    public void create(final Activity activity, Resources resources) {
        Log.i(TAG, "create():activity = " + activity);
        // A finishing activity gets no popup, and no state is changed.
        if (activity.isFinishing()) {
            return;
        }
        this.activity = activity;
        creating.set(true);
        View rootView = this.activity.getWindow().getDecorView();
        // Screen size is captured once, at call time; if the decor view has not been laid out yet,
        // the display size is used instead.
        screenWidth = rootView.getWidth();
        screenHeight = rootView.getHeight();
        if (screenWidth == 0 || screenHeight == 0) {
            screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        }
        // prepare runs later, from the decor view's message queue. The check inside skips it if
        // the activity began finishing in the meantime.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (IFloatingWindow.this.activity.isFinishing()) {
                    return;
                }
                prepare(IFloatingWindow.this.activity, resources);
            }
        });

    }

    /**
     * Clearing popupWindow lets a later createAndShow build a new popup. The views built by
     * prepare stay referenced until the next prepare replaces them.
     */
    public final void destroy() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        creating.set(false);
        shouldShow.set(false);
        Log.i(TAG, "destroy()");
    }

    @SuppressLint("NewApi")
    private void prepare(final Activity activity, Resources resources) {
        Log.i(TAG, "prepare():activity = " + activity);
        // The content view is the anchor passed to showAtLocation. Without it no popup is built,
        // and show stays a no-op.
        contentView = activity.findViewById(android.R.id.content);
        if (contentView == null) return;
        popupWindow = new PopupWindow(activity);
        ColorDrawable bg = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(bg);
        // With clipping disabled, the system does not clamp the popup's position to the screen.
        // Bounds are enforced by this code instead.
        popupWindow.setClippingEnabled(false);
        dragLayout = new DragFrameLayout(activity, popupWindow);
        expandedIcon = new ImageView(activity);
        collapsedIcon = new ImageView(activity);
        // Both icons are stacked in the same frame, and only one is visible at a time, starting
        // with the expanded one.
        dragLayout.addView(expandedIcon);
        dragLayout.addView(collapsedIcon);
        expandedIcon.setVisibility(View.VISIBLE);
        collapsedIcon.setVisibility(View.GONE);

        expandedIcon.setImageDrawable(getExpandedIcon(resources));
        collapsedIcon.setImageDrawable(getCollapsedIcon(resources));

        // This goes to DragFrameLayout's override, which only stores the listener. onTouchEvent
        // calls it when a touch ends as a tap.
        dragLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IFloatingWindow.this.onIconClick(v);
            }
        });
        // creating is cleared before the pending show is replayed, so the finished state is
        // visible to later createAndShow calls.
        creating.set(false);
        if (shouldShow.get()) {
            show();
        }
    }

    public abstract Drawable getExpandedIcon(@NonNull Resources resources);

    public abstract Drawable getCollapsedIcon(@NonNull Resources resources);

    public abstract void onIconClick(@NonNull View view);

    public final void show() {
        // The request is set before the readiness check, so prepare can honour it later.
        shouldShow.set(true);
        if (dragLayout == null || popupWindow == null || contentView == null) {
            return;
        }
        // When the popup is already up, only the layout's visibility is restored, and the position
        // is left alone.
        if (popupWindow.isShowing()) {
            dragLayout.setVisibility(View.VISIBLE);
            return;
        }
        popupWindow.setContentView(dragLayout);
        int x = 0;
        int y = 0;
        Log.i(TAG, "show()" + popupWindow.isShowing() + "");
        // The default x is 170dp left of the right edge. For example, with screenWidth 1080 and a
        // density of 3, 170dp is 510 px, giving x = 570.
        x = (int) MultiProcessSharedPref.Companion.getInstance().getFloat(X_INIT_POSITION, screenWidth - DpUtils.dp2px(170.0F));

        y = (int) MultiProcessSharedPref.Companion.getInstance().getFloat(Y_INIT_POSITION, 0.0F);

        // A saved value outside the screen, such as one stored on a larger display, falls back to
        // the default position.
        if (x > screenWidth || x < 0) {
            x = screenWidth - DpUtils.dp2px(170.0F);
        }
        if (y > screenHeight || y < 0) {
            y = 0;
        }

        // Gravity 0 places the window by x and y measured from the top-left.
        popupWindow.showAtLocation(contentView, 0, x, y);
    }


    /**
     * A popup is created only when none exists and none is pending. show then either displays it
     * now or leaves the request for prepare.
     */
    public final void createAndShow(final Activity activity, Resources resources) {
        if (popupWindow == null && !creating.get()) {
            create(activity, resources);
        }
        show();
    }

    final class DragFrameLayout extends FrameLayout {
        /**
         * -1 means no drag position has been recorded yet. These fields are never reset on
         * ACTION_DOWN, so the sentinel only matters until the first move.
         */
        private float lastX = -1;
        private float lastY = -1;
        /**
         * Touch offset inside the view. Subtracting it from raw coordinates gives the popup's
         * top-left corner.
         */
        private float downX;
        private float downY;
        /**
         * Raw press point, used to measure how far the finger has travelled.
         */
        private float rawDownX;
        private float rawDownY;
        private float maxDx;
        private float maxDy;
        private View.OnClickListener clickListener;
        private boolean moved;
        private ValueAnimator slideAnimator;
        private final PopupWindow popupWindow;

        DragFrameLayout(Context context, final PopupWindow popupWindow) {
            super(context);
            this.popupWindow = popupWindow;
        }

        @Override
        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            Log.i(TAG, "onTouchEvent():event = " + event + ", enable = " + isEnabled());
            // Called for default handling such as pressed state. Its return value is ignored.
            super.onTouchEvent(event);
            if (isEnabled()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        rawDownX = event.getRawX();
                        rawDownY = event.getRawY();

                        moved = false;
                        maxDx = 0;
                        maxDy = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While dragging, any pending collapse is cancelled and the expanded icon
                        // is shown.
                        dragLayout.removeCallbacks(hideIconRunnable);
                        expandedIcon.setVisibility(VISIBLE);
                        collapsedIcon.setVisibility(GONE);

                        // For example, rawX 500 with downX 40 gives x = 460. x is then clamped to
                        // the range 0 to screenWidth minus the view width, and y is clamped the
                        // same way.
                        int x = (int) (event.getRawX() - downX);
                        int y = (int) (event.getRawY() - downY);
                        if (x < 0) {
                            x = 0;
                        } else if (x > screenWidth - getWidth()) {
                            x = screenWidth - getWidth();
                        }
                        if (y < 0) {
                            y = 0;
                        } else if (getHeight() + y > screenHeight) {
                            y = screenHeight - getHeight();
                        }
                        lastX = x;
                        lastY = y;
                        if (popupWindow != null) {
                            popupWindow.update(x, y, -1, -1, true);
                        }
                        // moved becomes true once either axis has travelled more than 10 px from
                        // the press. It stays true until the next ACTION_DOWN, even if the finger
                        // returns.
                        maxDx = Math.max(maxDx, Math.abs(event.getRawX() - rawDownX));
                        maxDy = Math.max(maxDy, Math.abs(event.getRawY() - rawDownY));
                        if (maxDx - 10 > 0 || maxDy - 10 > 0) {
                            moved = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // ACTION_CANCEL never counts as a click. Only an ACTION_UP that was not a
                        // move does.
                        if (!moved && event.getAction() == MotionEvent.ACTION_UP) {
                            if (clickListener != null) {
                                clickListener.onClick(this);
                            }
                        }
                        setPressed(false);
                        if (screenWidth > 0) {
                            // Snap edge: right side when released past the middle, else left
                            int end = 0;
                            // For example, with screenWidth 1080, a release at rawX 600 (over 540)
                            // snaps to the right edge at 1080 minus the width. A release at 400
                            // snaps to x = 0.
                            if ((int) event.getRawX() > screenWidth / 2) {
                                end = screenWidth - getWidth();
                            }
                            // A release with no ACTION_MOVE before it leaves the sentinels in
                            // place, so the position is derived from the release event.
                            if (lastX == -1 || lastY == -1) {
                                lastX = (int) (event.getRawX() - downX);
                                lastY = (int) (event.getRawY() - downY);
                            }
                            // Only a real drag saves the position read by show(); a tap slides the
                            // icon to the snap edge.
                            if (moved) {
                                MultiProcessSharedPref.Companion.getInstance().putFloat(X_INIT_POSITION, lastX);
                                MultiProcessSharedPref.Companion.getInstance().putFloat(Y_INIT_POSITION, lastY);
                            } else {
                                animateTo(end, (int) lastX, (int) lastY);
                                // lastX takes the target edge at once, before the animation
                                // finishes.
                                lastX = end;
                            }

                            // After release, the icon collapses two seconds later unless a new
                            // drag cancels it.
                            dragLayout.postDelayed(hideIconRunnable, 2000L);
                        }
                        break;
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Every touch is intercepted, so the child ImageViews never receive events, and all
            // handling happens in onTouchEvent.
            return true;
        }

        /**
         * 窗口左右滑动动画
         */
        private void animateTo(final int end, int begin, final int y) {
            if (slideAnimator != null && slideAnimator.isRunning()) {
                // Cancelling a running slide stops it before the new one starts.
                slideAnimator.cancel();
            }
            slideAnimator = ValueAnimator.ofInt(begin, end);
            slideAnimator.setDuration(300L);
            slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int x = (Integer) valueAnimator.getAnimatedValue();
                    // Each frame moves the popup horizontally while keeping the y captured at
                    // release.
                    popupWindow.update(x, y, -1, -1, true);
                }
            });
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    //停留一段时间
                    dragLayout.removeCallbacks(hideIconRunnable);
                    // The delay is restarted, so the two-second collapse is counted from the end
                    // of the slide.
                    dragLayout.postDelayed(hideIconRunnable, 2000L);
                    // Listeners are detached from the finished animator.
                    slideAnimator.removeAllListeners();
                    slideAnimator.removeAllUpdateListeners();
                }
            });
            slideAnimator.start();
        }
    }

    /**
     * Switches to the collapsed image. It is posted on dragLayout with a delay and removed
     * whenever a drag moves the icon.
     */
    private Runnable hideIconRunnable = new Runnable() {
        @Override
        public void run() {
            expandedIcon.setVisibility(View.GONE);
            collapsedIcon.setVisibility(View.VISIBLE);
        }
    };
}
