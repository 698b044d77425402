package com.dorvarex.lanvivan.gamehelper.ffhelper.widget

import android.app.Fragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * A ViewPager adapter over framework fragments (the overlay runs in the game's activity, which has
 * no support fragment manager): each page's fragment is added when the page is created and removed
 * when the pager drops it.
 */
abstract class FragmentStatePagerAdapter(private val fragmentManager: FragmentManager) : PagerAdapter() {

    private val fragments = ArrayList<Fragment?>()
    private var transaction: FragmentTransaction? = null

    abstract fun getItem(position: Int): Fragment

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        fragments.getOrNull(position)?.let { return it }
        val fragment = getItem(position)
        while (fragments.size <= position) fragments.add(null)
        fragments[position] = fragment
        pendingTransaction().add(container.id, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        fragments[position] = null
        pendingTransaction().remove(item as Fragment)
    }

    override fun finishUpdate(container: ViewGroup) {
        transaction?.commitAllowingStateLoss()
        transaction = null
        fragmentManager.executePendingTransactions()
    }

    override fun isViewFromObject(view: View, item: Any) = (item as Fragment).view === view

    private fun pendingTransaction() = transaction ?: fragmentManager.beginTransaction().also { transaction = it }
}
