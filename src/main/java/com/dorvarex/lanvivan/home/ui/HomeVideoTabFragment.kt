/*
 * Shows a web page in a home tab: the fragment's root view is a WebView that, once the view
 * exists, gets JavaScript, DOM storage, zoom and autoplay settings and then loads the URL kept in
 * the multi-process shared preferences. A custom client can keep http links inside the same
 * WebView, and back presses walk the WebView's history before reporting the press unhandled.
 * onDestroyView tears the WebView down, and a lazily built id-to-view cache backs findViewCached
 * and is emptied along with the view.
 */
package com.dorvarex.lanvivan.home.ui

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref

class HomeVideoTabFragment : BaseFragment() {
    companion object {
        const val tabTag = "Video"
        fun newInstance(): HomeVideoTabFragment = HomeVideoTabFragment()
    }

    /**
     * Null when construction failed in onCreateView or after onDestroyView; every use goes through
     * a safe call, so in those states loading and back navigation do nothing.
     */
    private var webView: WebView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If creating the WebView throws, an empty TextView becomes the root instead and webView
        // stays null.
        return try {
            webView = WebView(inflater.context)
            webView
        } catch (e: Throwable) {
            TextView(inflater.context)
        }
    }

    /**
     * Returns true only when the WebView had history to step back through; otherwise, including
     * when there is no WebView, it returns false.
     */
    override fun handleBackPressed(): Boolean {
        var isHandled = false
        if (webView?.canGoBack() == true) {
            isHandled = true
            webView?.goBack()
        }
        return isHandled
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureWebSettings()
        // When the "home_video_tab_url" key is absent, nothing is loaded and the page stays blank.
        MultiProcessSharedPref.getInstance().getString("home_video_tab_url", null)?.let {
            webView?.loadUrl(it)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebSettings() {
        webView?.apply {
            settings?.also {
                it.javaScriptEnabled = true
                it.allowFileAccess = true
                it.defaultTextEncodingName = Charsets.UTF_8.name()
                it.domStorageEnabled = true
                it.setSupportZoom(true)
                it.builtInZoomControls = true
                it.mediaPlaybackRequiresUserGesture = false
                it.useWideViewPort = true
                it.loadWithOverviewMode = true
            }
            setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
            requestFocus()

            webViewClient = object : WebViewClient() {
                // Links starting with "http" (which also matches https) are loaded into this same
                // WebView when hitTestResult is null, and returning true cancels the original
                // navigation; other schemes and cases get the default WebViewClient handling.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    return if (url.startsWith("http")) {
                        if (!TextUtils.isEmpty(url) && view?.hitTestResult == null) {
                            view?.loadUrl(url)
                            true
                        } else {
                            super.shouldOverrideUrlLoading(view, url)
                        }
                    } else {
                        super.shouldOverrideUrlLoading(view, url)
                    }
                }

                // Same rule for the request-based callback, which the system calls instead of the
                // String overload from API 21 on.
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    if (request?.url?.toString()?.startsWith("http") == true && view?.hitTestResult == null) {
                        view?.loadUrl(request?.url?.toString())
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }
        }
    }

    /**
     * Created on the first lookup; maps a resource id to the view found under the current root.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun findViewCached(resId: Int): View? {
        val cache = viewCache ?: hashMapOf<Int, View?>()
            .also {
                viewCache = it
            }

        // A miss falls back to findViewById on getView(), and only non-null results are stored, so
        // an id that is absent now, or looked up before the view exists, is searched for again on
        // the next call.
        return cache[resId] ?: getView()?.findViewById<View>(resId)?.also {
            cache[resId] = it
        }
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Clearing the cache keeps views from the destroyed hierarchy from being returned after the
     * view is recreated; dropping the WebView reference makes later back presses return false.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
        webView?.destroy()
        webView = null
    }
}
