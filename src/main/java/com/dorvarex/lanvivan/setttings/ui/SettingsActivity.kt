/*
 * Hosts the settings screens in a full-screen activity with a transparent status bar, and passes
 * its base context through LocaleUtil.modifyLocale. On first creation it adds SettingFragment as
 * the single back-stack entry. Back presses pop any later fragments, and once only that entry is
 * left the activity finishes instead.
 */
package com.dorvarex.lanvivan.setttings.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import com.dorvarex.lanvivan.basesdk.utils.LocaleUtil
import com.dorvarex.lanvivan.ff.R
import tv.athena.platform.components.AeFragmentActivity

open class SettingsActivity : AeFragmentActivity() {

    companion object {
        private const val TAG = "SettingsActivity"
        fun startAction(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Runs before onCreate, so resources loaded afterwards resolve through the returned
        // context.
        super.attachBaseContext(LocaleUtil.modifyLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatus()
        // A re-created screen (e.g. after a language change) gets its page back from the saved state.
        if (savedInstanceState == null) showAboutFragment()
    }

    private fun showAboutFragment() {
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content , SettingFragment.newInstance(null) , "SettingFragment")
            .addToBackStack(null)
            .commit()
    }

    override fun onBackPressed() {
        // A count of 1 means only the first SettingFragment is left, and popping it would leave an
        // empty screen, so the activity finishes instead.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun setTransparentStatus(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            val decorView: View = window.decorView
            // Lets content draw behind the status bar, which is then made transparent; these
            // window calls need API 21.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.setStatusBarColor(Color.TRANSPARENT)
            window.setNavigationBarColor(resources.getColor(R.color.main_color_bg))
        }
    }
}
