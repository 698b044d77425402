/*
 * Shows toast messages by keeping Toast objects in a singleton and reusing them on every call. The
 * show overloads take the context from BasicConfig, so callers need not pass one.
 */
package com.dorvarex.lanvivan.utils

import ads.impl.base.BasicConfig
import android.content.Context
import android.support.annotation.StringRes
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.dorvarex.lanvivan.ff.R

object ToastUtil {
    const val PUBG_TIPS_DELAY = 3000L

    private var pubgTips: Toast? = null

    var sToast: Toast? = null

    fun showPubgTips(context: Context) {
        if (pubgTips == null) {
            // The tip toast is built only once; its text color is set by treating the first child
            // of the toast's view as a TextView.
            pubgTips = Toast.makeText(context.applicationContext, context.getString(R.string.toast_tips), Toast.LENGTH_LONG)
            ((pubgTips?.view as ViewGroup).getChildAt(0) as TextView).setTextColor(context.resources.getColor(R.color.colorToast))
        }
        pubgTips?.show()
    }

    // 防止快速连续点击会重复点Toast的问题
    fun showToast(context: Context, text: String) {
        if (sToast == null) {
            // A single Toast is created with empty text, and each call only changes its text
            // before showing it again.
            sToast = Toast.makeText(context.applicationContext, "", Toast.LENGTH_LONG)
        }
        sToast?.setText(text)
        sToast?.show()
    }

    fun show(@StringRes resId: Int) {
        // The application context from BasicConfig resolves the string, so no caller context is
        // needed.
        val context = BasicConfig.getInstance().appContext
        showToast(context, context.getString(resId))
    }

    fun show(text: String) {
        showToast(BasicConfig.getInstance().appContext, text)
    }
}
