/*
 * Adapts a Kotlin lambda to Callable and returns whatever the lambda returns.
 */
package com.dorvarex.lanvivan.objectbox

import java.util.concurrent.Callable

internal class FunctionCallable<R>(private val function: () -> R) : Callable<R> {
    override fun call(): R {
        return function.invoke()
    }
}
