package ads.impl.base;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tells which rows start a section and where their headers go: above the row, or pinned to the top
 * of the list while the section scrolls under it, pushed up by the next section's header.
 */
public class HeaderPositionHelper {

    private final SectionAdapterSource adapter;
    private final HeaderViewCache viewCache;
    private final OrientationSource orientation;
    private final InsetsCalculator insetsCalculator;
    private final Rect headerInsets = new Rect();

    public HeaderPositionHelper(SectionAdapterSource adapter, HeaderViewCache viewCache,
                                OrientationSource orientation, InsetsCalculator insetsCalculator) {
        this.adapter = adapter;
        this.viewCache = viewCache;
        this.orientation = orientation;
        this.insetsCalculator = insetsCalculator;
    }

    /** True for the first row of a section (the last one in a reversed layout). */
    public boolean isHeaderPosition(int position, boolean reverseLayout) {
        int previous = reverseLayout ? position + 1 : position - 1;
        if (previous < 0 || previous >= adapter.getItemCount()) {
            return true;
        }
        return adapter.getHeaderId(position) != adapter.getHeaderId(previous);
    }

    /** True for the row at the start edge of the list: its section's header is pinned there. */
    public boolean isStickyHeader(View child, int orientation, int position) {
        RecyclerView parent = (RecyclerView) child.getParent();
        if (orientation == LinearLayoutManager.VERTICAL) {
            return child.getTop() <= parent.getPaddingTop() && child.getBottom() > parent.getPaddingTop();
        }
        return child.getLeft() <= parent.getPaddingLeft() && child.getRight() > parent.getPaddingLeft();
    }

    public void computeHeaderBounds(Rect out, RecyclerView parent, View header, View child, boolean sticky) {
        insetsCalculator.getInsets(headerInsets, header);
        boolean vertical = orientation.getOrientation(parent) == LinearLayoutManager.VERTICAL;
        int left;
        int top;
        if (vertical) {
            left = parent.getPaddingLeft() + headerInsets.left;
            top = child.getTop() - header.getHeight() - headerInsets.bottom;
            if (sticky) {
                top = Math.max(top, parent.getPaddingTop() + headerInsets.top);
            }
        } else {
            top = parent.getPaddingTop() + headerInsets.top;
            left = child.getLeft() - header.getWidth() - headerInsets.right;
            if (sticky) {
                left = Math.max(left, parent.getPaddingLeft() + headerInsets.left);
            }
        }
        out.set(left, top, left + header.getWidth(), top + header.getHeight());
        if (sticky) {
            pushedByNextHeader(out, parent, header, child, vertical);
        }
    }

    /** Moves a pinned header back by the overlap with the next section's header, if any. */
    private void pushedByNextHeader(Rect out, RecyclerView parent, View header, View child, boolean vertical) {
        int position = parent.getChildAdapterPosition(child);
        long headerId = adapter.getHeaderId(position);
        boolean reverse = orientation.isReverseLayout(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View next = parent.getChildAt(i);
            int nextPosition = parent.getChildAdapterPosition(next);
            if (nextPosition == RecyclerView.NO_POSITION || adapter.getHeaderId(nextPosition) == headerId
                    || !isHeaderPosition(nextPosition, reverse)) {
                continue;
            }
            View nextHeader = viewCache.getHeaderView(parent, nextPosition);
            if (vertical) {
                int nextTop = next.getTop() - nextHeader.getHeight() - headerInsets.bottom - headerInsets.top;
                if (nextTop > out.top && nextTop < out.bottom) {
                    out.offset(0, nextTop - out.bottom);
                }
            } else {
                int nextLeft = next.getLeft() - nextHeader.getWidth() - headerInsets.right - headerInsets.left;
                if (nextLeft > out.left && nextLeft < out.right) {
                    out.offset(nextLeft - out.right, 0);
                }
            }
            return;
        }
    }
}
