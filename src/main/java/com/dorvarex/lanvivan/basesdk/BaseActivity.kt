package com.dorvarex.lanvivan.basesdk

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.dorvarex.lanvivan.base.BaseFragment
import tv.athena.platform.components.AeFragmentActivity

/**
 * Base of the app's activities: see-through system bars, full screen on demand, and back presses
 * offered to the shown fragments first. An AeFragmentActivity, so the share dialogs it hosts can share to apps.
 */
open class BaseActivity : AeFragmentActivity() {

    /** Content is laid out under see-through status and navigation bars. */
    fun setTransparentBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
    }

    fun setFullScreenOrNot(fullscreen: Boolean) {
        val attr = window.attributes
        attr.flags = if (fullscreen) attr.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        else attr.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        window.attributes = attr
    }

    open fun findViewCached(resId: Int): View? = findViewById(resId)

    open fun clearViewCache() {}

    override fun onBackPressed() {
        val shown = supportFragmentManager.fragments.filter { it is BaseFragment && it.isVisible }
        if (shown.reversed().any { (it as BaseFragment).onBackPressed() }) return
        super.onBackPressed()
    }
}
