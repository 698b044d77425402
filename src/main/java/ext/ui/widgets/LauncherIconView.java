package ext.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An app icon that is dimmed from the top while the app is being added; progress 100 is done.
 */
public class LauncherIconView extends ImageView {
    private final Paint shade = new Paint();
    private int progress = 100;
    private ValueAnimator animator;

    public LauncherIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int target, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofInt(progress, target).setDuration(300);
        animator.addUpdateListener(a -> {
            progress = (int) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 100) {
            canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, shade);
        }
    }
}
