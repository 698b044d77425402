package com.dorvarex.lanvivan.basesdk.commonadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A RecyclerView holder that finds a row's views by id once and keeps them.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public CommonViewHolder(View itemView) {
        super(itemView);
        convertView = itemView;
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, CharSequence text) {
        this.<TextView>getView(viewId).setText(text);
        return this;
    }

    public CommonViewHolder setImageResource(int viewId, int resId) {
        this.<ImageView>getView(viewId).setImageResource(resId);
        return this;
    }

    public CommonViewHolder setBackgroundRes(int viewId, int resId) {
        this.<View>getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder setVisible(int viewId, boolean visible) {
        this.<View>getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonViewHolder setAlpha(int viewId, float alpha) {
        this.<View>getView(viewId).setAlpha(alpha);
        return this;
    }
}
