/*
 * Hides the system UI and passes the string array extra PERMISSION_KEY to PermissionManager.a
 * together with a callback. The activity closes itself from either callback override, so it shows
 * nothing of its own.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.record

import android.app.Activity
import android.os.Bundle
import android.util.Log
import cn.jzvd.JZUtils
import com.dralavio.ypermission.PermissionManager

/**
 * <pre>
 * 申请录屏权限中转页面
 * </pre>
 *
 */
class ScreenRecordPermissionApplyActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JZUtils.hideSystemUI(this)
        val pKeys = intent.getStringArrayExtra("PERMISSION_KEY")
        PermissionManager.a(this, pKeys, object : PermissionManager.b() {
            override fun a() {
                Log.i("ScreenRecordService", "录屏音频权限获得")
                finish()
            }

            // Runs the superclass handling first, then logs the denial and finishes, like the
            // other override.
            override fun a(noPermissionsList: List<PermissionManager.NoPermission>) {
                super.a(noPermissionsList)
                Log.i("ScreenRecordService", "录屏音频权限拒绝")
                finish()
            }

        })
    }
}
