/*
 * Draws a switch sized from screen density: a track of two end circles and a bar, and a shadowed
 * thumb whose x is interpolated by coef between the two ends. setOn, setOff and setLocked set
 * flags that onDraw reads. When checked and not locked, a glow circle grows with coef as it fades.
 * A software layer is set so that the thumb's shadow layer is rendered.
 */
package com.yy.permission.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮
 */
public class ToggleView extends View {

    private static final String TAG = "ToggleView";
    private float density;
    private boolean checked;
    private boolean pressed;

    private Paint thumbPaint = new Paint();
    private Paint trackPaint;
    private Paint glowPaint;
    private float coef;
    private int glowColor;

    public ToggleView(Context context) {
        this(context, null);
    }

    public ToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(0xffb0b0b0);
        thumbPaint.setShadowLayer(5f, 3f, 3f, 0x80000000);

        setLayerType(LAYER_TYPE_SOFTWARE, thumbPaint);

        trackPaint = new Paint();
        trackPaint.setColor(0xff868686);

        glowPaint = new Paint();
        glowPaint.setColor(0x7787d065);

        glowColor = 0xffb0b0b0;

        density = getResources().getDisplayMetrics().density;
    }

    public void setCoef(float coef) {
        this.coef = coef;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public float getCoef() {
        return coef;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();

        // Colours turn green when checked and are set back to grey only in setOff.
        if (checked) {
            trackPaint.setColor(0xff5ba547);
            thumbPaint.setColor(0xff87d065);
        }

        // The track spans 20dp centred across the width; with width 100 and density 2 its ends are
        // at x 30 and x 70.
        float firstTrack = 20 * density;
        float thumbSize = 10 * density;
        float r = 5 * density;

        float padding = (h - thumbSize) / 2;

        float first = (w - firstTrack) / 2;
        float second = w - first;
        
        canvas.drawCircle(first, h / 2, r, trackPaint);
        canvas.drawCircle(second, h / 2, r, trackPaint);
        canvas.drawRect(first, padding, second, h - padding, trackPaint);
        // coef 0 puts the thumb on the left end and coef 1 on the right end.
        canvas.drawCircle(first + coef * (w - first * 2), h / 2, thumbSize / 1.2f, thumbPaint);

        if (checked && !pressed) {
            // Glow alpha falls from 255 as coef rises while its radius grows to 20dp, so the glow
            // is fully clear at its largest.
            int alpha = Math.round((1 - coef) * (glowColor >>> 24));
            int glowColor = alpha << 24 | (this.glowColor & 0xffffff);

            glowPaint.setColor(glowColor);
            canvas.drawCircle(w / 2,
                    h / 2, coef * (thumbSize * 2),
                    glowPaint);
        }
    }

    public void setOn(){
        checked = true;
        // Does not invalidate; the next setCoef call triggers the redraw.
        coef = 0;
    }
    
    public void setOff() {
        checked = false;
        pressed = false;
        coef = 0;

        thumbPaint.setColor(0xffb0b0b0);
        trackPaint.setColor(0xff868686);
        invalidate();
    }
    
    public void setLocked(){
        // Suppresses the glow while checked; setOff clears it.
        pressed = true;
    }
}
