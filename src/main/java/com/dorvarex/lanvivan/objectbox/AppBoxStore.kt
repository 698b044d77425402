package com.dorvarex.lanvivan.objectbox

import android.content.Context
import com.dorvarex.lanvivan.objectbox.entity.MyObjectBox
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.TxCallback

object AppBoxStore {
    private lateinit var boxStore: BoxStore
    fun init(context: Context) {
        boxStore = MyObjectBox.builder().androidContext(context).b(MyReLinker.getInstance())
                .build()
    }

    fun get(): BoxStore {
        return boxStore
    }

    fun <T> boxFor(entityClass: Class<T>): Box<T> {
        return boxStore.boxFor(entityClass)
    }

    fun runInTx(r: () -> Unit) {
        boxStore.a(FunctionRunnable(r))
    }

    fun runInReadTx(r: () -> Unit) {
        boxStore.b(FunctionRunnable(r))
    }

    fun runInTxAsync(runnable: Runnable, callback: TxCallback<Void>) {
        boxStore.a(runnable, callback)
    }

    @Throws(Exception::class)
    fun <R> callInTx(callable: () -> R): R {
        return boxStore.b(FunctionCallable(callable)) as R
    }
}
