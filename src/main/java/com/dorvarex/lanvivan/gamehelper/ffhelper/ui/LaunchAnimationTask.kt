package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import ads.impl.base.MethodInvoker
import android.os.Bundle

/** Hands a call (Bundle with its "method") from the game to the app, off the UI thread. */
class LaunchAnimationTask(private val bundle: Bundle) : Runnable {
    override fun run() {
        MethodInvoker.invoke(bundle)
    }
}
