/*
 * Pages home fragments by showing and hiding them in the FragmentManager instead of the default
 * attach and detach. Each fragment is tagged with its page title. instantiateItem and destroyItem
 * share one lazily opened transaction, and finishUpdate commits it. setPrimaryItem turns menu and
 * user-visible hints on only for the current page. Only addTab calls notifyDataSetChanged, so a
 * fragment added with addFragment reaches the pager when its tab is added.
 */
package com.dorvarex.lanvivan.home.adapter

import android.annotation.SuppressLint
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.app.FragmentTransaction
import android.view.ViewGroup

/**
 * The lint check is suppressed because the transaction is begun in one callback and committed
 * later in finishUpdate.
 */
@SuppressLint("CommitTransaction")
class HomeViewpagerAdapter(val fm:FragmentManager): FragmentPagerAdapter(fm) {

    private var transaction:FragmentTransaction?=null
    private var currentPrimaryItem:Fragment?=null
    private val fragmentList = mutableListOf<Fragment>()
    private val tabTitleList = mutableListOf<String>()
    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Missing titles get a fallback: with two titles, position 3 returns "default3". This
        // value also serves as the fragment tag, so titles must be unique.
        if(position>tabTitleList.size-1){
            return "default"+position
        }
        return tabTitleList[position]
    }

    fun addFragment(fragment: Fragment){
        fragmentList.add(fragment)
    }

    fun addTab(tab:String){
        tabTitleList.add(tab)
        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (transaction == null)
            transaction = fm.beginTransaction()

        val name=getPageTitle(position).toString()

        // Do we already have this fragment?
        var fragment = fm.findFragmentByTag (name)
        // A fragment found by tag is already in the manager, so it is only shown again, not
        // re-added.
        if (fragment != null) {
            transaction?.show (fragment)
        } else {
            fragment = getItem (position)
            transaction?.add (container.id, fragment,name)
        }
        if(fragment!=currentPrimaryItem) {
            fragment.setMenuVisibility(false)
            fragment.userVisibleHint = false
        }

        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (transaction == null) {
            transaction = fm.beginTransaction()
        }

        // Hiding instead of removing keeps the fragment in the manager, so instantiateItem can
        // find it by tag later.
        transaction?.hide (obj as Fragment)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = obj as Fragment
        if (fragment != currentPrimaryItem) {
            currentPrimaryItem?.setMenuVisibility (false)
            currentPrimaryItem?.userVisibleHint = false
            fragment.setMenuVisibility (true)
            fragment.userVisibleHint = true
            currentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // The safe call skips the commit when no item was created or hidden. The commit runs at
        // once and does not throw after state is saved. Clearing the field makes the next update
        // open a fresh transaction.
        transaction?.commitNowAllowingStateLoss()
        transaction = null
    }
}
