package com.dorvarex.lanvivan.objectbox

import io.objectbox.reactive.ErrorObserver

// Adapts a Kotlin function to the error callback interface.
class ThrowableConsumer(
    private val action: (t: Throwable) -> Unit
) :
    ErrorObserver {
    /**
     * Every error reported here is passed unchanged to the wrapped function.
     */
    override fun onError(t: Throwable) {
        action(t)
    }
}
