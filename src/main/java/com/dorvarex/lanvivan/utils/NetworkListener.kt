package com.dorvarex.lanvivan.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import tv.athena.util.m

/** Receives connectivity changes and tells whether the network came back or went away. */
class NetworkListener : BroadcastReceiver() {
    private var onAvailable: (() -> Unit)? = null
    private var onUnavailable: (() -> Unit)? = null

    fun setOnNetworkAvailable(block: () -> Unit) {
        onAvailable = block
    }

    fun setOnNetworkUnavailable(block: () -> Unit) {
        onUnavailable = block
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (m.a(context)) onAvailable?.invoke() else onUnavailable?.invoke()
    }
}
