/*
 * Adapts a Kotlin lambda to an ObjectBox DataObserver and passes each delivered value to it.
 */
package com.dorvarex.lanvivan.objectbox

import io.objectbox.reactive.DataObserver

internal class FunctionObserver<T>(private val function: (T) -> Unit) : DataObserver<T> {
    override fun onData(data: T) {
        function.invoke(data)
    }

}
