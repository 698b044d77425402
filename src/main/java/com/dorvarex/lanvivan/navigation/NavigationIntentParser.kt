/*
 * Routes lanvivan-scheme links: the URI authority picks a module, the path picks an action, and
 * query parameters supply the id, package name or url. Game-detail links reach the assist tab
 * through the activity's GameHomeFragment, app-store links go to LaunchUtil, and webview links
 * post a tab change on RxBus before opening WebViewLauncher. Unknown authorities or paths and
 * missing parameters do nothing, and any throwable is logged instead of rethrown.
 */
package com.dorvarex.lanvivan.navigation

import android.net.Uri
import android.support.v4.app.FragmentActivity
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.LaunchUtil
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.home.event.ChangeTabEvent
import com.dorvarex.lanvivan.home.ui.GameHomeFragment
import com.dorvarex.lanvivan.webview.WebViewLauncher
import com.google.gson.GsonBuilder

object NavigationIntentParser {
    private const val TAG = "NavigationIntentParser"

    /**
     * ex. lanvivan://game/gameDetail?id=${game.id}\n
     *                      lanvivan://game/appStore?packageName=${appPackageName}\n
     */
    private const val MODULE_GAME = "game"

    private const val PATH_GAME_DETAIL = "/gameDetail"
    private const val PATH_GAME_APP_STORE = "/appStore"

    /**
     * ex. lanvivan://web/webview?url=${page}
     */
    private const val MODULE_WEB = "web"

    private const val PATH_WEB_VIEW = "/webview"

    private const val MODULE_VIDEO = "/video"
    private const val MODULE_PARAM_VIDEOID = "videoId"

    var gson = GsonBuilder().disableHtmlEscaping().create()
    /**
     * Gives true only when the scheme equals "lanvivan" exactly, case included; a null uri or a
     * uri with no scheme gives false.
     */
    fun isLanvivanScheme(uri: Uri?) = uri?.scheme?.let { "lanvivan" == it } ?: false

    fun routeClick(fragmentActivity: FragmentActivity, uri: Uri) {
        try {
            val path = uri.path
            val authority = uri.authority
            Logger.info(TAG, "path = $path   authority = $authority")
            when (authority) {
                MODULE_GAME -> {
                    when (path) {
                        PATH_GAME_DETAIL -> {
                            uri.getQueryParameter("id")?.let {
                                // The lookup needs the home fragment to have been added under the
                                // tag "GameHomeFragment"; if it wasn't, the link is dropped
                                // silently.
                                val fragment =
                                        fragmentActivity.supportFragmentManager.findFragmentByTag("GameHomeFragment")
                                if (fragment is GameHomeFragment) {
                                    goAssistGameDetail(fragment, it)
                                }
                            }
                        }
                        PATH_GAME_APP_STORE -> {
                            uri.getQueryParameter("packageName")?.let {
                                LaunchUtil.launchAppMarketAction(fragmentActivity, it, "", "")
                            }
                        }
                    }
                }
                MODULE_WEB -> {
                    when (path) {
                        PATH_WEB_VIEW -> {
                            // The tab change is posted before the url is checked, so it still
                            // happens when the url parameter is missing.
                            RxBus.getInstance().post(ChangeTabEvent(2))
                            uri.getQueryParameter("url")?.let {
                                WebViewLauncher.launch(fragmentActivity, it)
                            }
                        }
                    }

                }
            }
        } catch (t: Throwable) {
            // The catch covers every branch, so a bad link or a failing launcher only produces
            // this log entry.
            Logger.error(TAG, "", t)
        }
    }


}
