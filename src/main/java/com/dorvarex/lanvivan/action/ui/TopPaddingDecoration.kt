/*
 * Gives every item in a RecyclerView the same top offset, read once from a dimension resource when
 * the decoration is constructed.
 */
package com.dorvarex.lanvivan.action.ui

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dorvarex.lanvivan.ff.R

class TopPaddingDecoration(view: RecyclerView) : RecyclerView.ItemDecoration() {
    val topPadding = view.context.resources.getDimensionPixelSize(R.dimen.fd_ff_sign_item_top_padding)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = topPadding
    }
}
