package shared

import android.app.Activity
import android.content.Intent

object SocialShareHelper {

    /**
     * Shares the url to the app of [packageName]: [onAppShare] when that app takes text shares,
     * else [onFallback].
     */
    fun shareViaApp(activity: Activity, url: String, onAppShare: () -> Unit, onFallback: () -> Unit, packageName: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url).setPackage(packageName)
        if (activity.packageManager.queryIntentActivities(send, 0).isNotEmpty()) onAppShare() else onFallback()
    }
}
