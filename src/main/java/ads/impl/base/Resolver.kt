/*
 * Contract for processors that rewrite a view's spannable in place.
 */
package ads.impl.base

import android.text.Spannable
import android.widget.TextView

interface Resolver {
    fun resolve(textView: TextView, sp: Spannable)
}
