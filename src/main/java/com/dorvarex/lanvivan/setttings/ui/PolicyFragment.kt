/*
 * Shows a web page inside a WebView with a title bar and a back button, taking the page's URL from
 * the fragment arguments under "keyPolicy". newInstance attaches the arguments, onCreate reads the
 * URL, and onViewCreated sets up the views and loads the page. The view lookups therefore run only
 * after the view exists. If no URL was passed, the WebView stays blank.
 */
package com.dorvarex.lanvivan.setttings.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.dorvarex.lanvivan.R.id as Id
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.ff.R
import java.io.File
import ads.impl.base.BasicConfig

class PolicyFragment : BaseFragment() {

    companion object{

        const val TAG = "PolicyFragment"
        fun newInstance(argument: Bundle): PolicyFragment {
            return PolicyFragment().apply {
                arguments = argument
            }
        }
    }

    /**
     * Null until onCreate reads it, and stays null if the arguments lack the key.
     */
    private var targetPolicyUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            targetPolicyUrl = it.getString("keyPolicy")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.lanvivan_policy_fragment_layout, container , false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView(){
        view!!.findViewById<TextView>(Id.titleName).setText(R.string.policy_page_title)
        view!!.findViewById<ImageView>(Id.backBtn).setOnClickListener {
            // Passes back handling to the host activity, and does nothing if the fragment is
            // already detached.
            activity?.onBackPressed()
        }
        initWebView()
    }

    private fun initWebView() {
        val appContext = BasicConfig.getInstance().appContext
        val dir: File = appContext.getCacheDir()
        val webview = view!!.findViewById<WebView>(Id.fd_policy_fm_web_view)
        webview.settings.apply {
            javaScriptEnabled = true
            builtInZoomControls = false
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            blockNetworkImage = false
            cacheMode = WebSettings.LOAD_DEFAULT
            // mixedContentMode exists only from API 21, so older devices skip this setting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            // App cache files go in the application cache directory obtained from BasicConfig.
            setAppCacheEnabled(true)
            setAppCachePath(dir.path)
        }
        targetPolicyUrl?.let {
            view!!.findViewById<WebView>(Id.fd_policy_fm_web_view).loadUrl(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
