/*
 * Draws a white dot that fades in at the top of a circle, then a ring stroke that grows clockwise
 * while the dot travels along it, and optionally a slow endless rotation. createAnimator chains an
 * alpha animator, an arc-progress animator and the optional rotation animator. Their listeners
 * write alpha, arcComplete and progress and request a redraw, and onDraw reads those fields. The
 * ring is measured once, on the first draw, so the view must be laid out by then, and later size
 * changes are not measured again.
 */
package com.yy.permission.sdk.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import ads.impl.base.ScreenUtils;

public class CircleView extends View {

    /**
     * Serves only as a marker: zero means onDraw still has to measure the ring.
     */
    private float radius;

    private RectF arcBounds;

    private Paint strokePaint;
    private Paint fillPaint;

    private Path arcPath;

    private PathMeasure pathMeasure;

    /**
     * Circumference of the ring, used to turn progress in 0..1 into a distance along the path.
     */
    private float pathLength;
    private float progress;

    private float glowWidth;
    private float dotRadius;

    /**
     * Dot centre as x and y, filled by PathMeasure.getPosTan.
     */
    private float[] dotPosition = new float[2];

    private Animator animator;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float lineWidth = ScreenUtils.dipToPx(2);
        dotRadius = ScreenUtils.dipToPx(4);
        glowWidth = ScreenUtils.dipToPx(1);

        arcBounds = new RectF();

        arcPath = new Path();

        pathMeasure = new PathMeasure();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(lineWidth);

        fillPaint = new Paint(strokePaint);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(0);

        // Rotating the view by -90 degrees moves the arc's 0-degree start, on the right, to the
        // top.
        setRotation(-90f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (radius == 0) {
            // The dot and its glow sit centred on the ring line, so the ring is inset by their
            // size to keep them inside the view; 4dp plus 1dp gives a 5dp inset.
            float padding = glowWidth + dotRadius;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            radius = Math.min(cx, cy) - dotRadius;

            arcBounds.set(padding, padding, cx * 2 - padding, cy * 2 - padding);

            // The full circle is added only to measure its length and start point, then cleared so
            // that each draw builds its partial arc from scratch.
            arcPath.addArc(arcBounds, 0f, 360f);
            pathMeasure.setPath(arcPath,true);
            pathLength = pathMeasure.getLength();
            pathMeasure.getPosTan(0f, dotPosition, null);
            arcPath.reset();
        }

        // The ring and the moving dot appear only after the fade has ended; before that the dot
        // stays at the start. At progress 0.25 the dot is a quarter of the way round and the arc
        // sweeps 90 degrees.
        if (arcComplete) {
            pathMeasure.getPosTan(pathLength * progress, dotPosition, null);
            arcPath.addArc(arcBounds, 0f, 360f * progress);
            canvas.drawPath(arcPath, strokePaint);
            arcPath.reset();
        }

        drawDot(canvas);
    }

    private float alpha;

    private void drawDot(Canvas canvas) {
        // Draws a solid dot at the fade alpha, then a larger circle whose radial gradient goes
        // from opaque to clear white; the shader is cleared first so the solid dot is plain.
        fillPaint.setAlpha((int) alpha );
        fillPaint.setShader(null);

        canvas.drawCircle(dotPosition[0], dotPosition[1], dotRadius, fillPaint);

        RadialGradient shader = new RadialGradient(dotPosition[0], dotPosition[1], dotRadius + glowWidth,
                                                   0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);

        fillPaint.setShader(shader);

        canvas.drawCircle(dotPosition[0], dotPosition[1], dotRadius + glowWidth, fillPaint);
    }

    private boolean arcComplete;

    public Animator createAnimator(boolean ringRotation) {
        // Fades the dot from 0 to 255 over 333 ms; the end listener fixes alpha at 255 and turns
        // on drawing of the ring.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 255f);
        alphaAnimator.setDuration(333);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (float) animation.getAnimatedValue();
                ViewCompat.postInvalidateOnAnimation(CircleView.this);
            }
        });

        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                alpha = 255f;
                arcComplete = true;
                ViewCompat.postInvalidateOnAnimation(CircleView.this);
            }
        });

        ValueAnimator arcAnimator = ValueAnimator.ofFloat(0f, 1f);
        arcAnimator.setDuration(666);
        arcAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = animation.getAnimatedFraction();
                ViewCompat.postInvalidateOnAnimation(CircleView.this);
            }
        });

        arcAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });

        AnimatorSet set = new AnimatorSet();

        if (ringRotation) {
            // The pieces run in order: fade, then ring, then endless rotation when requested.
            set.playSequentially(alphaAnimator, arcAnimator, getRotationAnimator());
        } else {
            set.playSequentially(alphaAnimator, arcAnimator);
        }
        return set;
    }

    public Animator getRotationAnimator() {
        // Turns 100 times from the current angle over 150 s, which is 36000 degrees at a steady
        // 240 degrees per second, and repeats forever.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, getRotation(), getRotation() + 100 * 360);
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator.setDuration(15 * 10 * 1000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        return objectAnimator;
    }

    public void startAnimation(boolean ringRotation) {
        // Cancels the earlier set before building a new one, so two sets never drive the same
        // fields.
        if (animator != null) {
            animator.cancel();
        }
        // Hides the ring until the new fade has finished.
        arcComplete = false;
        progress = 0;
        animator = createAnimator(ringRotation);
        animator.start();
    }

    public void stopAnimation() {
        // Uses end() rather than cancel(), so running animators jump to their final values and end
        // listeners such as the one setting arcComplete still run.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    public void resetProgress(){
        // Clears the sweep but leaves arcComplete as it is; postInvalidate may be called from any
        // thread.
        progress = 0;
        postInvalidate();
    }
}
