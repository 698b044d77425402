/*
 * Shows the share dialog for a moment file described by the launching Intent, inside a full-screen
 * window. onCreate reads the extras, routes the path to either the video or the image argument
 * according to type, and passes a result callback. Both callback methods finish the activity, so
 * it lasts only until the dialog reports an outcome.
 */
package com.dorvarex.lanvivan.moments.ui

import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import ads.impl.base.IShareResult
import com.dorvarex.lanvivan.setttings.ui.MomentShareDialogFragment
import tv.athena.platform.components.AeFragmentActivity

class MomentShareActivity : AeFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setFullScreenOrNot(true)

        // A missing type counts as 1 (video) and a missing duration as 0. path and quality may be
        // null and are passed on unchanged.
        val path = intent.getStringExtra("path")
        val type = intent.getIntExtra("type", 1)
        val extra = intent.getStringExtra("quality")
        val duration = intent.getLongExtra("duration", 0)

        Log.i("MomentShareActivity", "path = $path type = $type")

        // Type 1 is a moment video recording; any other type is shared as an image
        MomentShareDialogFragment.show(
            supportFragmentManager,
            videoPath = if (type == 1) path else "",
            imagePath = if (type == 1) "" else path,
            shareType = if (type == 1) "type_video" else "type_image",
            fromMoment = true,
            shareResult = object : IShareResult.Stub() {
                // Success and failure are handled the same way, because the activity has no UI of
                // its own once the dialog is done.
                override fun onShareSuccess(message: String?) = finish()
                override fun onShareFail(message: String?, code: Int, reason: String?) = finish()
            },
            quality = extra,
            duration = duration
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("MomentShareActivity", "onDestroy")
    }

    /**
     * Read-modify-write of the window's layout params. Only the FULLSCREEN bit is changed: or sets
     * it and and-with-inv clears it, so every other flag is kept. Assigning window.attributes back
     * is what applies the change.
     */
    protected fun setFullScreenOrNot(fullscreen: Boolean) {
        if (fullscreen) {
            val attr = window.attributes
            attr.flags = attr.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = attr
        } else {
            val attr = window.attributes
            attr.flags = attr.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = attr
        }
    }
}
