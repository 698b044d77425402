package com.dorvarex.lanvivan.base

import android.os.Build
import android.support.annotation.ColorRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import com.dorvarex.lanvivan.basesdk.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the app's fragments: holds the fragment's subscriptions until it is destroyed, passes a
 * back press down to the page the user sees, and tells whether the fragment can still touch its views.
 */
open class BaseFragment : Fragment() {

    private val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /** The fragment's view; only while it exists. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    /** True while the fragment is attached and its view exists. */
    fun isFragmentAlive(): Boolean = isAdded && !isDetached && !isRemoving && view != null && activity?.isFinishing == false

    /**
     * Called by the host activity on back. The fragment's own handling comes first, then the
     * child page that is shown (a ViewPager marks it with the user-visible hint).
     */
    open fun onBackPressed(): Boolean {
        if (handleBackPressed()) return true
        return childFragmentManager.fragments.any { it is BaseFragment && it.isVisible && it.userVisibleHint && it.onBackPressed() }
    }

    /** The fragment's own back handling; true when the back press was used. */
    open fun handleBackPressed(): Boolean = false

    open fun findViewCached(resId: Int): View? = view?.findViewById(resId)

    open fun clearViewCache() {}

    fun setStatusBarColor(@ColorRes colorRes: Int) {
        val window = activity?.window ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(window.context, colorRes)
        }
    }

    fun setFullScreen(fullscreen: Boolean) {
        (activity as? BaseActivity)?.setFullScreenOrNot(fullscreen)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }
}
