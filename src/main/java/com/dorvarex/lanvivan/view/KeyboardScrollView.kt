package com.dorvarex.lanvivan.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView that tells how much of it the soft keyboard covers (0 when the keyboard is closed):
 * the part of its height that falls outside the window's visible frame.
 */
class KeyboardScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private var listener: ((Int) -> Unit)? = null
    private var lastHeight = 0

    fun setOnSoftInputChangedListener(listener: (softInputHeight: Int) -> Unit) {
        this.listener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val frame = Rect()
        getWindowVisibleDisplayFrame(frame)
        val covered = (rootView.height - frame.bottom).coerceAtLeast(0)
        if (covered != lastHeight) {
            lastHeight = covered
            listener?.invoke(covered)
        }
    }
}
