/*
 * Adapts a no-argument Kotlin lambda to Runnable for transaction calls.
 */
package com.dorvarex.lanvivan.objectbox

internal class FunctionRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function.invoke()
    }
}
