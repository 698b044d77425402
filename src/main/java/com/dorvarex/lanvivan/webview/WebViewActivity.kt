package com.dorvarex.lanvivan.webview

import ads.impl.base.DeviceModule
import ads.impl.base.IJsSupportWebApi
import ads.impl.base.WebParams
import ads.impl.base.WebViewBridge
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.dorvarex.lanvivan.ff.R

/**
 * The in-app web page: shows the url of WebParams.WEB_URL_KEY, with the JS API bridge and its
 * "device" module; links open in the same page.
 */
class WebViewActivity : AppCompatActivity(), IJsSupportWebApi {

    private lateinit var webView: WebView
    private lateinit var bridge: WebViewBridge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        val title = findViewById<TextView>(R.id.titleName)
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, pageTitle: String?) {
                title.text = pageTitle
            }
        }
        bridge = WebViewBridge(webView, this)
        bridge.registerModule(DeviceModule())
        webView.addJavascriptInterface(bridge, JS_INTERFACE_NAME)
        webView.loadUrl(intent.getStringExtra(WebParams.WEB_URL_KEY))
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        bridge.release()
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        /** The name WebViewBridge.release removes. */
        const val JS_INTERFACE_NAME = "AndroidJSInterfaceV2"
    }
}
