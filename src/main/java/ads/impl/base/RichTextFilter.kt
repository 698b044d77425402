/*
 * Contract for filters that add spans to a Spannable at a text size.
 */
package ads.impl.base

import android.content.Context
import android.text.Spannable

interface RichTextFilter {
    fun parseSpannable(context: Context, spannable: Spannable, textSize: Int)
}
