/*
 * Draws a check box as a grey rounded-rectangle border with a blue tick. setAlpha is overridden so
 * that, instead of the view's own alpha, it stores a 0..1 factor that scales only the tick
 * colour's alpha and schedules a redraw. As a result the border stays fully opaque.
 */
package com.yy.permission.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import ads.impl.base.ScreenUtils;

public class TickView extends View {

    private Paint paint;

    private float rectRx;
    private float rectRy;

    private float borderWidth;
    private float tickStrokeWidth;

    private int tickColor;

    private RectF bounds;

    private Path tickPath;

    private float tickInset;

    private float alphaValue;

    public TickView(Context context) {
        this(context, null);
    }

    public TickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds the tick's corner by 1dp.
        paint.setPathEffect(new CornerPathEffect(ScreenUtils.dipToPx(1)));

        bounds = new RectF();
        tickPath = new Path();

        rectRx = ScreenUtils.dipToPx(5);
        rectRy = ScreenUtils.dipToPx(5);

        borderWidth = ScreenUtils.dipToPx(1);
        tickStrokeWidth = ScreenUtils.dipToPx(2.5f);

        tickInset = ScreenUtils.dipToPx(4.5f);

        tickColor = 0xff3488eb;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int h = getHeight();
        final int w = getWidth();

        paint.setAlpha(255);
        paint.setColor(0xff888888);
        paint.setStrokeWidth(borderWidth);
        // Inset by the stroke width so the border stays inside the view.
        bounds.set(0 + borderWidth, 0 + borderWidth, w - borderWidth, h - borderWidth);
        canvas.drawRoundRect(bounds,  rectRx, rectRy, paint);


        // Scales the colour's alpha byte by alphaValue: 255 times 0.5 rounds to 128, which gives
        // 0x803488eb.
        int tickAlpha = Math.round(alphaValue * (tickColor >>> 24));
        int tickColor = tickAlpha << 24 | (this.tickColor & 0xffffff);

        paint.setColor(tickColor);
        paint.setStrokeWidth(tickStrokeWidth);
        // Starts at the left inset at mid-height, goes down a quarter-height diagonal, then up to
        // a quarter height at the right inset; for h 40 the points are (inset,20), (inset+10,30)
        // and (w-inset,10).
        tickPath.moveTo(tickInset, h >> 1);
        tickPath.lineTo(tickInset + (h >> 2), (h >> 1) + (h >> 2));
        tickPath.lineTo(w - tickInset, h >> 2);
        canvas.drawPath(tickPath, paint);
        tickPath.reset();
    }

    @Override
    public void setAlpha(@FloatRange(from = 0.0, to = 1.0) float value) {
        alphaValue = value;
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
