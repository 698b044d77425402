/*
 * Holds a single process-wide ObjectBox store and exposes its boxes and transactions, wrapping
 * Kotlin lambdas in FunctionRunnable or FunctionCallable. init must run before any other call,
 * because until then the lateinit field is unset and every accessor throws
 * UninitializedPropertyAccessException; calling init again replaces the store that was held.
 */
package com.dorvarex.lanvivan.objectbox

import android.content.Context
import com.dorvarex.lanvivan.objectbox.entity.MomentEntityModel
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.TxCallback

object AppBoxStore {
    private lateinit var boxStore: BoxStore
    fun init(context: Context) {
        boxStore = MomentEntityModel.createModel().androidContext(context).androidReLinker(MyReLinker.getInstance())
                .build()
    }

    fun get(): BoxStore {
        return boxStore
    }

    fun <T> boxFor(entityClass: Class<T>): Box<T> {
        return boxStore.boxFor(entityClass)
    }

    fun runInTx(r: () -> Unit) {
        boxStore.runInTx(FunctionRunnable(r))
    }

    fun runInReadTx(r: () -> Unit) {
        boxStore.runInReadTx(FunctionRunnable(r))
    }

    fun runInTxAsync(runnable: Runnable, callback: TxCallback<Void>) {
        boxStore.runInTxAsync(runnable, callback)
    }

    @Throws(Exception::class)
    fun <R> callInTx(callable: () -> R): R {
        // The cast is unchecked; the value is whatever the lambda returned, and exceptions it
        // throws propagate to the caller.
        return boxStore.callInTx(FunctionCallable(callable)) as R
    }
}
