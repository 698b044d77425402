/*
 * Inflates a layout into an alert dialog, shows it at once and returns it so the caller can find
 * views in it or dismiss it.
 */
package com.dorvarex.lanvivan.basesdk.utils

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.annotation.LayoutRes
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager

object DialogCommentUtils {

    interface AlertCallback {
        /**
         * The default body does nothing, so implementers override it only when they react to
         * clicks.
         */
        fun onClick(isLeft: Boolean) {}
    }

    fun showMiddleDialog(context: Context, @LayoutRes layoutResId: Int): AlertDialog {
        val dialog = AlertDialog.Builder(context).create()
        val window = dialog.window
        window?.run {
            // Colour 0 is fully transparent, so only the inflated layout's own background is
            // drawn.
            setBackgroundDrawable(ColorDrawable(0))
            setGravity(Gravity.CENTER)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val params = attributes
            params.dimAmount = 0.8f
            // The attributes are assigned back so the 0.8 dim amount takes effect on the window.
            attributes = params
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        dialog.setCanceledOnTouchOutside(true)
        val view = LayoutInflater.from(context).inflate(layoutResId, null)

        val padding = DpUtils.dp2px(16f)
        // Spacing of 16 dp is converted to pixels and applied on all four sides of the view.
        dialog.setView(view, padding, padding, padding, padding)
        dialog.show()
        return dialog
    }
}
