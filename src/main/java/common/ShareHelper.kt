package common

import ads.impl.base.ActionUtils
import android.app.Activity
import android.net.Uri
import com.dorvarex.lanvivan.webview.WebViewLauncher

/** Helpers of the reward actions' prizes. */
object ShareHelper {

    /**
     * A won prize is claimed on the action's result page, which the user reaches with the award's
     * serial id (there the game account that gets the diamonds is entered); callback follows.
     */
    fun claimPrize(activity: Activity, serialId: String, act: String, callback: (() -> Unit)?) {
        val url = Uri.parse(ActionUtils.getWinnerListUrl(act)).buildUpon()
                .appendQueryParameter("serialId", serialId).build().toString()
        WebViewLauncher.launch(activity, url)
        callback?.invoke()
    }
}
