/*
 * Single-method contract: load the given URL using the supplied Context.
 */
package ads.impl.base

import android.content.Context

interface IWebView {
    fun loadUrl(context: Context, url: String)
}
