/*
 * Opens the Mediation Test Suite screen, if that class can be loaded, and then closes itself.
 * startAction starts this activity with no transition animation. onCreate looks up the static
 * launch(Context, String) method by reflection and calls it with this activity and ADMOB_APP_ID.
 * It finishes whether or not that call succeeded.
 */
package com.dorvarex.lanvivan.admobmediation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorvarex.lanvivan.basesdk.BaseActivity
import com.dorvarex.lanvivan.home.repo.bean.GameAssistBean

class AdmobTestActivity : BaseActivity() {

    companion object {
        private const val TAG = "AdmobTestActivity"
        const val ADMOB_APP_ID = "YOUR_ADMOB_APP_ID"
        fun startAction(context: Activity, list: ArrayList<GameAssistBean>) {
            val intent = Intent(context, AdmobTestActivity::class.java)
            context.startActivity(intent)
            // Passing 0 for both arguments turns off the enter and exit animations for this
            // switch.
            context.overridePendingTransition(0, 0)
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 通过反射启动 Mediation Test Suite，未集成时仅打印异常
        try {
            // Reflection means there is no compile-time dependency on the suite. A missing class
            // or method throws here and is caught below.
            val method = Class.forName("com.google.android.ads.mediationtestsuite.MediationTestSuite")
                    .getDeclaredMethod("launch", Context::class.java, String::class.java)
            method.invoke(null, this, ADMOB_APP_ID)
        } catch (all: Throwable) {
            all.printStackTrace()
        }
        // This runs on every path, so the activity never stays open after onCreate.
        finish()
    }

}
