/*
 * Creates, binds, measures and lays out header views through the SectionAdapterSource. It keeps
 * one view per header id, so every position sharing an id gets the same view. A view is bound and
 * measured only once; if header content changes, clear must be called before the header shows the
 * new content and size.
 */
package ads.impl.base;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MeasuredHeaderCache implements HeaderViewCache {

    private final SectionAdapterSource adapter;
    private final OrientationSource orientation;
    /**
     * Keyed by header id, not adapter position.
     */
    private final LongSparseArray<View> viewsById = new LongSparseArray<>();

    public MeasuredHeaderCache(SectionAdapterSource adapter, OrientationSource orientation) {
        this.adapter = adapter;
        this.orientation = orientation;
    }

    @Override
    public View getHeaderView(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        View header = viewsById.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            // Default WRAP_CONTENT params so the getLayoutParams() reads below never see null.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int widthSpec;
            int heightSpec;

            // The scrolling axis is left UNSPECIFIED so the header takes its natural size there,
            // while the cross axis is fixed to the parent's size.
            if (orientation.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }

            // getChildMeasureSpec subtracts the padding. Example: width 1080 EXACTLY, padding
            // 16+16 and a WRAP_CONTENT header gives AT_MOST 1048; MATCH_PARENT would give EXACTLY
            // 1048.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

            header.measure(childWidth, childHeight);

            // Laid out at the origin; HeaderRenderer places it by translating the canvas instead.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            viewsById.put(headerId, header);
        }
        return header;
    }

    @Override
    public void clear() {
        viewsById.clear();
    }
}
