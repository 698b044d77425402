/*
 * Draws a switch as a pill-shaped track with a circular thumb. A single fraction, 0 for off and 1
 * for on, sets the thumb position and blends each pair in the colour arrays. setFraction drives
 * it, and onSizeChanged must run first because it sets the radius and the travel distance.
 */
package com.yy.permission.sdk.ui.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    /**
     * Track height as a share of the view height; the thumb uses the full height.
     */
    private static final float DEFAULT_SCALE = 3f / 4;

    private float radius;
    private float viewWidth;
    private float viewHeight;
    /**
     * How far the thumb centre moves, width minus height; a 100 x 40 view gives 60 px.
     */
    private float travelDistance;
    private float thumbOffset;
    private float fraction;

    private Paint circlePaint;
    private Paint borderPaint;

    private Paint ovalPaint;

    private RectF ovalRect;

    private int[] ovalColors = new int[]{0xff999999, 0xff9ae5c7};
    private int[] circleColors = new int[]{0xffffffff, 0xff00b973};
    private int[] borderColors = new int[]{0xffd8d8d8, 0xff00b973};

    private float scale = DEFAULT_SCALE;

    private ArgbEvaluator colorEvaluator;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        circlePaint = new Paint();
        circlePaint.setColor(circleColors[0]);
        circlePaint.setAntiAlias(true);

        ovalPaint = new Paint();
        ovalPaint.setColor(ovalColors[0]);
        ovalPaint.setAntiAlias(true);

        ovalRect = new RectF();

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setColor(borderColors[0]);

        colorEvaluator = new ArgbEvaluator();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = h / 2f;
        viewWidth = w;
        viewHeight = h;
        travelDistance = w - h;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();

        // ArgbEvaluator blends index 0 (off) with index 1 (on) by fraction, so each colour array
        // needs two entries.
        ovalPaint.setColor((Integer) colorEvaluator.evaluate(fraction, ovalColors[0], ovalColors[1]));

        // With scale 3/4 and height 40 the track is 30 tall, with 5 px above and below.
        float padding = viewHeight * (1 - scale) / 2;

        float oval = viewHeight * scale;

        ovalRect.top = padding;
        ovalRect.bottom = viewHeight - padding;
        ovalRect.left = 0;
        ovalRect.right = oval;
        // The track is a left half-disc from 90 to 270 degrees, a right half-disc and a rectangle
        // spanning between the two half-disc centres.
        canvas.drawArc(ovalRect, 90, 180, true, ovalPaint);

        ovalRect.top = padding;
        ovalRect.bottom = viewHeight - padding;
        ovalRect.left = viewWidth - oval - 1;
        ovalRect.right = viewWidth;
        canvas.drawArc(ovalRect, -90, 180, true, ovalPaint);

        ovalRect.top = padding;
        ovalRect.bottom = viewHeight - padding;
        ovalRect.left = (oval - 1) / 2;
        ovalRect.right = viewWidth - (oval + 1) / 2;
        canvas.drawRect(ovalRect, ovalPaint);

        circlePaint.setColor((Integer) colorEvaluator.evaluate(fraction, circleColors[0], circleColors[1]));
        // Fill and then a 1 px outline of the thumb, centred from x = radius at fraction 0 to x =
        // width - radius at fraction 1.
        canvas.drawCircle(radius + thumbOffset, radius, radius, circlePaint);

        borderPaint.setColor((Integer) colorEvaluator.evaluate(fraction, borderColors[0], borderColors[1]));
        canvas.drawCircle(radius + thumbOffset, radius, radius, borderPaint);

        canvas.restore();
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
        // fraction is used as given; 0.5 with a travel of 60 puts the thumb 30 px right of its
        // start.
        thumbOffset =  travelDistance * fraction;

        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * The arrays are stored by reference and read at the next draw; no redraw is requested here.
     */
    public void setOvalColors(int[] ovalColors) {
        this.ovalColors = ovalColors;
    }

    public void setCirclePaint(int[] circleColors) {
        this.circleColors = circleColors;
    }

    /**
     * Returns to off at once, without animation; invalidate must be called on the UI thread.
     */
    public void reset(){
        fraction = 0;
        thumbOffset = 0;
        circlePaint.setColor(circleColors[0]);
        ovalPaint.setColor(ovalColors[0]);
        invalidate();
    }
}
