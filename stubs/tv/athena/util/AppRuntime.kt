// Stand-in for the athena SDK's runtime facts (tv.athena.util, not served), read from the running
// application: its package name and whether it is debuggable.
package tv.athena.util

import android.content.pm.ApplicationInfo

object AppRuntime {

    val packageName: String
        get() = AppContextHolder.getContext()?.packageName ?: ""

    val isDebuggable: Boolean
        get() = AppContextHolder.getContext()?.applicationInfo?.let {
            it.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } ?: false
}
