/*
 * Helpers that act on other apps: stopping background processes, starting an app, checking whether
 * a package is installed and opening a store page. Opening the store tries a store app chosen by
 * channel, then the caller's marketPkg, then a Play Store web URL, and stops at the first
 * startActivity that does not throw.
 */
package com.dorvarex.lanvivan.basesdk.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.dorvarex.lanvivan.basesdk.AppChannel

object LaunchUtil {

    private const val TAG = "LaunchUtil"

    /**
     * clear background processes of packages not matching "com.android.*"
     */
    fun clear(context: Context) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list means there is nothing to clear.
        val appProcesses = am.runningAppProcesses ?: return
        for (i in appProcesses.indices) {
            val appProcess = appProcesses[i]
            val pkgArray = appProcess.pkgList

            // Lower importance values mean more important processes. Any process at foreground
            // level or above is skipped with all of its packages.
            if (appProcess.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                continue

            for (j in pkgArray.indices) {
                // matches() must cover the whole name, and each "." is any character. So
                // "com.android.phone" is kept, while "com.google.x" is stopped.
                if (pkgArray[j].matches("com.android.*".toRegex())) {
                    continue
                }
                am.killBackgroundProcesses(pkgArray[j])
            }

        }
    }

    fun launchGame(context: Context, pkgName: String) {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(pkgName)
        // A null intent, when the package is missing or has no launcher activity, means nothing is
        // started.
        if (launchIntent != null) {
            context.startActivity(launchIntent)
        }
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        var pinfo: PackageInfo? = null
        try {
            // NameNotFoundException leaves pinfo null, so a missing package gives false.
            pinfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return pinfo != null
    }

    /**
     * 跳转应用市场
     */
    fun launchAppMarketAction(
            context: Context,
            packageName: String,
            marketPkg: String?,
            searchGameName: String = ""
    ) {
        // An empty packageName returns here, even when a search term is given.
        if (packageName.isEmpty()) {
            return
        }
        // A non-empty searchGameName switches to a store search and packageName is not used. The
        // term goes into the URI without encoding.
        val uri = if (searchGameName.isEmpty()) Uri.parse("market://details?id=$packageName") else Uri.parse(
                "market://search?q=$searchGameName"
        )
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // Play Store is the default target. Each matching channel check below replaces it.
            intent.setPackage("com.android.vending")
            if (AppChannel.getXiaoMiInt() == AppChannel.getAfChannel()) {
                intent.setPackage("com.xiaomi.market")
            } else if (AppChannel.getVivoInt() == AppChannel.getAfChannel()) {
                intent.setPackage("com.vivo.appstore")
            } else if (AppChannel.getOppoInt() == AppChannel.getAfChannel()) {
                intent.setPackage("com.oppo.market")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                // A null marketPkg clears the package restriction, so any app that handles market
                // URIs may open it.
                intent.setPackage(marketPkg)
                context.startActivity(intent)
            } catch (e1: Exception) {
                // The web fallback uses the same choice between a details page and a search as the
                // market URI.
                val url =
                    if (searchGameName.isEmpty()) "https://play.google.com/store/apps/details?id=$packageName" else "https://play.google.com/store/search?q=$searchGameName&c=apps"
                val secondUri = Uri.parse(url)
                val secondIntent = Intent(Intent.ACTION_VIEW, secondUri)
                secondIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    context.startActivity(secondIntent)
                } catch (e2: Exception) {
                    Logger.d(TAG, "Failed to launch app market!")
                }

            }

        }
    }
}
