/*
 * Draws an already measured header view onto the RecyclerView canvas at a given offset. When the
 * layout manager clips to padding, it first clips to the parent's padded area. On the far edge,
 * that clip also subtracts the header's own inset, choosing the right or bottom inset by the
 * orientation from the OrientationSource.
 */
package ads.impl.base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * draws header view
 */
public class HeaderRenderer {

    private final OrientationSource orientation;
    private final InsetsCalculator insetsCalculator;
    /**
     * Reused for every clip, so draw allocates no Rect per frame.
     */
    private final Rect clipBounds = new Rect();

    private HeaderRenderer(OrientationSource orientation, InsetsCalculator cal) {
        this.orientation = orientation;
        this.insetsCalculator = cal;
    }

    public HeaderRenderer(OrientationSource orientation) {
        this(orientation, new InsetsCalculator());
    }

    public void draw(RecyclerView parent, Canvas canvas, View header, Rect offset) {
        // The save/restore pair undoes both the clip and the translate, so later drawing on this
        // canvas is not shifted or clipped.
        canvas.save();

        if (parent.getLayoutManager().getClipToPadding()) {
            // Keep the header inside the parent's padded area
            computeClipBounds(clipBounds, parent, header);
            canvas.clipRect(clipBounds);
        }
        // Translating after clipping keeps the clip in parent coordinates while the header itself
        // draws at the offset.
        canvas.translate(offset.left, offset.top);
        header.draw(canvas);
        canvas.restore();
    }

    private void computeClipBounds(Rect bounds, RecyclerView parent, View header) {
        // bounds first receives the header insets; only the right (vertical) or bottom
        // (horizontal) inset is read before set overwrites it. Example, vertical: width 1080,
        // padding 16 each side, right inset 8 gives a right edge of 1080-16-8=1056.
        insetsCalculator.getInsets(bounds, header);
        if (orientation.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            bounds.set(parent.getPaddingLeft(),
                    parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight() - bounds.right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            bounds.set(parent.getPaddingLeft(),
                    parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight(),
                    parent.getHeight() - parent.getPaddingBottom() - bounds.bottom);
        }
    }
}
