package com.dorvarex.lanvivan.base

import android.support.v4.app.DialogFragment
import android.view.View
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Base of the app's dialogs: holds the dialog's subscriptions until it is destroyed. */
open class BaseDialogFragment : DialogFragment() {

    private val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /** The dialog's view; only while it exists. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }
}
