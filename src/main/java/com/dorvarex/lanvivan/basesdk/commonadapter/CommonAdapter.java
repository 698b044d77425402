package com.dorvarex.lanvivan.basesdk.commonadapter;

import android.content.Context;

import java.util.List;

import common.ItemViewDelegate;
import common.MultiItemTypeAdapter;

/**
 * A RecyclerView adapter whose rows all use one layout; subclasses bind a row in convert.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(0, new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(CommonViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(CommonViewHolder holder, T t, int position);
}
