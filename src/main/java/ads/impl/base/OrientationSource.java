/*
 * Supplies a RecyclerView's layout orientation and whether its layout is reversed.
 */
package ads.impl.base;

import android.support.v7.widget.RecyclerView;

public interface OrientationSource {

    int getOrientation(RecyclerView parent);

    boolean isReverseLayout(RecyclerView parent);

}
