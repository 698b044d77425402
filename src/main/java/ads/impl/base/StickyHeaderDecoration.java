/*
 * Reserves space before each item that gets a header, above it in a vertical list or to its left
 * in a horizontal one, and draws headers over the list. getItemOffsets sizes that gap from the
 * cached header view plus its insets. onDrawOver walks the visible children, asks
 * HeaderPositionHelper which need a header and where, and paints them through HeaderRenderer. The
 * bounds drawn in each pass let findHeaderAt map a touch point to a header position, and
 * invalidateHeaders drops cached views and bounds.
 */
package ads.impl.base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * A dynamic sticky header decoration for your RecyclerView. Supports both VERTICAL and HORIZONTAL orientations
 * with the default {@link android.support.v7.widget.LinearLayoutManager}.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Called at most once per draw pass, with the first header position drawn in that pass.
     */
    private HeaderChangeListener headerListener;

    public void setHeaderListener(HeaderChangeListener listener) {
        this.headerListener = listener;
    }

    /**
     * Optional; when null, findHeaderAt reports any header that was hit.
     */
    private final HeaderFilter headerFilter;

    public StickyHeaderDecoration(SectionAdapterSource adapter) {
        this(adapter, new LinearOrientation(), new InsetsCalculator(), null);
    }

    public StickyHeaderDecoration(SectionAdapterSource adapter, HeaderFilter headerFilter) {
        this(adapter, new LinearOrientation(), new InsetsCalculator(), headerFilter);
    }

    /**
     * The constructor chain builds each collaborator once, and they share the same adapter,
     * orientation and view cache, so sizing, positioning and drawing all use the same measured
     * views.
     */
    private StickyHeaderDecoration(SectionAdapterSource adapter, OrientationSource orientation, InsetsCalculator insetsCalculator, HeaderFilter headerFilter) {
        this(adapter, orientation, insetsCalculator, new HeaderRenderer(orientation), new MeasuredHeaderCache(adapter, orientation), headerFilter);
    }

    private StickyHeaderDecoration(SectionAdapterSource adapter, OrientationSource orientation, InsetsCalculator insetsCalculator, HeaderRenderer renderer, HeaderViewCache viewCache, HeaderFilter headerFilter) {
        this(adapter, renderer, orientation, insetsCalculator, viewCache, new HeaderPositionHelper(adapter, viewCache, orientation, insetsCalculator), headerFilter);
    }

    private StickyHeaderDecoration(SectionAdapterSource adapter, HeaderRenderer renderer, OrientationSource orientation, InsetsCalculator insetsCalculator, HeaderViewCache viewCache, HeaderPositionHelper positionHelper, HeaderFilter headerFilter) {
        this.adapter = adapter;
        this.viewCache = viewCache;
        this.orientation = orientation;
        this.renderer = renderer;
        this.insetsCalculator = insetsCalculator;
        this.positionHelper = positionHelper;
        this.headerFilter = headerFilter;
    }

    private final OrientationSource orientation;
    private final HeaderRenderer renderer;
    private final SectionAdapterSource adapter;
    private final HeaderViewCache viewCache;
    private final InsetsCalculator insetsCalculator;
    private final HeaderPositionHelper positionHelper;
    /**
     * Bounds drawn in the last pass per adapter position, read by findHeaderAt;
     * entries are cleared at the start of each onDrawOver pass and by invalidateHeaders.
     */
    private final SparseArray<Rect> headerRects = new SparseArray<>();
    /**
     * Scratch rect for insets, reused across getItemOffsets calls.
     */
    private final Rect decorInsets = new Rect();

    @Override
    public void getItemOffsets(final Rect outRect, View view, final RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position get no added offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        boolean reverseLayout = orientation.isReverseLayout(parent);
        if (positionHelper.isHeaderPosition(position, reverseLayout)) {
            // Comes from the view cache, so the header is already measured and laid out and its
            // size is known.
            View header = getHeaderView(parent, position);
            applyInsets(outRect, header, orientation.getOrientation(parent));
        }
    }

    private void applyInsets(Rect outRect, View header, int orientation) {
        insetsCalculator.getInsets(decorInsets, header);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only top (or left) is overwritten, keeping the other sides from super. Example:
            // header 48 tall with insets top 4 and bottom 4 gives outRect.top = 56.
            outRect.top = header.getHeight() + decorInsets.top + decorInsets.bottom;
        } else {
            outRect.left = header.getWidth() + decorInsets.left + decorInsets.right;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, final RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // Cleared each pass so findHeaderAt never matches a header that was not drawn this time.
        headerRects.clear();
        final int count = parent.getChildCount();

        // With no children or an empty adapter, nothing is drawn and headerRects stays empty.
        if (count <= 0 || adapter.getItemCount() <= 0) {
            return;
        }

        // Only the first child in layout order that gets a header triggers the listener.
        boolean notifyHeaderChanged = true;
        for (int layoutPos = 0; layoutPos < count; layoutPos++) {
            final View child = parent.getChildAt(layoutPos);
            final int position = parent.getChildAdapterPosition(child);

            if (position == RecyclerView.NO_POSITION) {
                continue;
            }

            boolean hasStickyHeader = positionHelper.isStickyHeader(child, orientation.getOrientation(parent), position);

            if (hasStickyHeader || positionHelper.isHeaderPosition(position, orientation.isReverseLayout(parent))) {
                View header = viewCache.getHeaderView(parent, position);
                // headerRects was just cleared, so this usually allocates; the lookup only reuses
                // a rect if a position repeats within the pass.
                Rect headerOffset = headerRects.get(position);
                if (headerOffset == null) {
                    headerOffset = new Rect();
                    headerRects.put(position, headerOffset);
                }

                // Fills headerOffset in parent coordinates; the renderer translates by its left
                // and top.
                positionHelper.computeHeaderBounds(headerOffset, parent, header, child, hasStickyHeader);

                if (notifyHeaderChanged) {
                    if (headerListener != null) {
                        headerListener.onHeaderChanged(position);
                    }
                    notifyHeaderChanged = false;
                }
                renderer.draw(parent, canvas, header, headerOffset);
            }
        }
    }

    /**
     * find header index at position x,y
     *
     * @return -1 if not found;
     */
    public int findHeaderAt(int x, int y) {
        // Checks rects in ascending position order; a hit the filter rejects does not stop the
        // search, so another overlapping header can still match.
        for (int i = 0; i < headerRects.size(); i++) {
            Rect rect = headerRects.get(headerRects.keyAt(i));
            if (rect.contains(x, y)) {
                int headerPosition = headerRects.keyAt(i);
                if (headerFilter == null || headerFilter.accept(headerPosition)) {
                    return headerPosition;
                }
            }
        }
        return -1;
    }

    /**
     * Uses the same cache as drawing, so the first request creates and measures the view.
     */
    public View getHeaderView(RecyclerView parent, int position) {
        return viewCache.getHeaderView(parent, position);
    }

    public void invalidateHeaders() {
        // Clearing both forces headers to be created and measured again on the next offset or draw
        // call.
        viewCache.clear();
        headerRects.clear();
    }
}
