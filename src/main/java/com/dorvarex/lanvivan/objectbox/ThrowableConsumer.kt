package com.dorvarex.lanvivan.objectbox

import ads.impl.base.bek

// Adapts a Kotlin function to the error callback interface.
class ThrowableConsumer(
    private val action: (t: Throwable) -> Unit
) :
    bek {
    /**
     * Every error reported here is passed unchanged to the wrapped function.
     */
    override fun a(t: Throwable) {
        action(t)
    }
}
