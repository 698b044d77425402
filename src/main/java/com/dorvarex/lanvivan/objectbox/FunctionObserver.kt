package com.dorvarex.lanvivan.objectbox

import ads.impl.base.bec

internal class FunctionObserver<T>(private val function: (T) -> Unit) : bec<T> {
    override fun a(data: T) {
        function.invoke(data)
    }

}
