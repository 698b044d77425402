/*
 * An image view that draws extra bitmaps over its app icon, shown in one of two states. When
 * collapsed, a logo bitmap slides down into the vertical centre while fading in. When expanded, an
 * exclamation bitmap rises from below into the centre and a circle bitmap drops in to the right of
 * centre. setExpanded switches the state at once and runs a 500 ms animator whose progress drives
 * the offsets and alpha in onDraw.
 */
package com.yy.permission.sdk.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import ads.impl.base.R;

public class LogoView extends ImageView {

    private float progress;

    private boolean firstRun = true;

    public LogoView(Context context) {
        this(context, null);
    }

    public LogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_INSIDE);

        // The base icon drawn by ImageView under the custom bitmaps, centred without upscaling.
        setImageResource(R.drawable.guide_app_icon);
        loadBitmaps();
    }

    private RectF clip = new RectF();

    private Bitmap logoBitmap;
    private Bitmap exclamationBitmap;
    private Bitmap circleBitmap;
    private Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);

    private void loadBitmaps() {
        // The exclamation and circle bitmaps are needed whichever way the logo is loaded.
        exclamationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.accessibility_super_one_key_logo_exclamation);
        circleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.accessibility_super_one_key_logo_circle);
        // The drawable lookup is tried first; if the drawable is not a BitmapDrawable the cast
        // throws, and the bitmap is decoded directly instead.
        try {
            BitmapDrawable logoDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.accessibility_super_one_key_logo_ostiole);
            if (logoDrawable != null) {
                logoBitmap = logoDrawable.getBitmap();
            }
        } catch (Exception e) {
            logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.accessibility_super_one_key_logo_ostiole);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the ImageView content is drawn until the needed bitmaps exist and are not recycled.
        if (exclamationBitmap == null || exclamationBitmap.isRecycled()) {
            return;
        }

        if (logoBitmap == null || logoBitmap.isRecycled()) {
            return;
        }

        // w holds the view height and h the width; vertical positions below come from w and
        // horizontal ones from h.
        int w = getHeight();
        int h = getWidth();

        // ov and ev centre their bitmaps vertically, while cv puts the circle one seventh of the
        // free height from the top.
        int ov = (w - logoBitmap.getHeight()) / 2;
        int ev = (w - exclamationBitmap.getHeight()) / 2;
        int cv = (w - circleBitmap.getHeight()) / 7;

        // The slide distance is half the height; with height 200, at progress 0 the logo sits 100
        // px above its centred spot and the exclamation 100 px below.
        int offset = w / 2;

        int outV = (int) (ov - (1 - progress) * offset);
        int expV = (int) (ev + (1 - progress) * offset);
        int circleV = (int) (cv - (1 - progress) * (w / 7));

        bitmapPaint.setAlpha((int) (255 * progress));

        // Clips to the view bounds so that sliding bitmaps are cut at the edges.
        clip.set(0, 0, h, w);
        canvas.clipRect(clip);
        if (expanded) {
            mMatrix2.setTranslate((h - exclamationBitmap.getWidth()) / 2, expV);
            canvas.drawBitmap(exclamationBitmap, mMatrix2, bitmapPaint);

            // The circle is placed a quarter of the width right of centre.
            mMatrix3.setTranslate((h - circleBitmap.getWidth()) / 2 + h / 4, circleV);
            canvas.drawBitmap(circleBitmap, mMatrix3, bitmapPaint);
        } else {

            mMatrix.setTranslate((h - logoBitmap.getWidth()) / 2, outV);
            canvas.drawBitmap(logoBitmap, mMatrix, bitmapPaint);
        }
    }


    private boolean expanded;
    private Matrix mMatrix = new Matrix();
    private Matrix mMatrix2 = new Matrix();
    private Matrix mMatrix3 = new Matrix();
    private ValueAnimator mAnimator;

    /**
     * Returns early when the state is unchanged, so a repeated call does not restart the
     * animation.
     */
    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;

        // Decelerates when expanding and accelerates when collapsing.
        BaseInterpolator interpolator = expanded ? new DecelerateInterpolator() : new AccelerateInterpolator();

        // Cancelling the old animator runs its end handling, which sets progress to 1 before the
        // new animator starts again from 0.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = animation.getAnimatedFraction();
                postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                progress = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation leaves progress at 1, the same as a normal end.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progress = 1;
                if (firstRun) {
                    firstRun = false;
                }
            }
        });

        mAnimator = animator;
        animator.start();
    }
}
