/*
 * Supplies a header view for an adapter position and drops every cached header.
 */
package ads.impl.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface HeaderViewCache {

    View getHeaderView(RecyclerView parent, int position);

    void clear();

}
