package com.dorvarex.lanvivan.webview

import ads.impl.base.WebParams
import android.app.Activity
import android.content.Context
import android.content.Intent

object WebViewLauncher {

    /** Opens the url in the app's web page screen; nothing happens without a context or url. */
    fun launch(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        val intent = Intent(context, WebViewActivity::class.java).putExtra(WebParams.WEB_URL_KEY, url)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
