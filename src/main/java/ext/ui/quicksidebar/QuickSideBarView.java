package ext.ui.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ads.impl.base.AppLoadCallback;

/**
 * A side bar of letters: touching a letter reports it, and the chosen letter is highlighted.
 */
public class QuickSideBarView extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AppLoadCallback listener;
    private String choose;

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnQuickSideBarTouchListener(AppLoadCallback listener) {
        this.listener = listener;
    }

    public void setChoose(String letter) {
        choose = letter;
        invalidate();
    }

    public String getChoose() {
        return choose;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(LETTERS[i].equals(choose) ? 0xFF2196F3 : 0xFF757575);
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 0.75f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                listener.onTouchingChanged(true);
                if (!LETTERS[index].equals(choose)) {
                    setChoose(LETTERS[index]);
                    listener.onLetterSelected(LETTERS[index], index, event.getY());
                }
                return true;
            default:
                listener.onTouchingChanged(false);
                return true;
        }
    }
}
