package ads.impl.base

import android.text.Spannable

/** Base of the rich-text filters: sets each span they find on the spannable. */
abstract class BaseRichTextFilter : RichTextFilter {
    protected fun setSpan(span: Any, spannable: Spannable, start: Int, end: Int, flags: Int) {
        spannable.setSpan(span, start, end, flags)
    }
}
