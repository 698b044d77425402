package common;

import com.dorvarex.lanvivan.basesdk.commonadapter.CommonViewHolder;

/** One kind of row of a MultiItemTypeAdapter: its layout, which items it takes, and how it binds them. */
public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(CommonViewHolder holder, T t, int position);
}
