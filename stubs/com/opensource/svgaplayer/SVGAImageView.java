// Stand-in for SVGAPlayer (not served): the view that plays an SVGADrawable. b() (startAnimation) steps through
// the frames on the main thread at the animation's rate, telling the callback each step; after `loops` loops
// (0 = endless) it stops, clears the picture when clearsAfterStop, and calls the callback's c() (finished).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** startAnimation: plays the SVGADrawable shown, from its first frame. */
    public void b() {
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        step(0, 0);
    }

    private void step(final int frame, final int loop) {
        handler.postDelayed(() -> {
            invalidate();
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) SVGAVideoEntity.FRAMES);
            }
            if (frame + 1 < SVGAVideoEntity.FRAMES) {
                step(frame + 1, loop);
            } else if (loops <= 0 || loop + 1 < loops) {
                if (callback != null) {
                    callback.b();
                }
                step(0, loop + 1);
            } else {
                if (clearsAfterStop) {
                    setImageDrawable(null);
                }
                if (callback != null) {
                    callback.c();
                }
            }
        }, 1000L / SVGAVideoEntity.FPS);
    }
}
