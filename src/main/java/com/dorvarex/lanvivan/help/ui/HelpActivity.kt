/*
 * Shows a single-column list of help entries under a header whose back button closes the screen.
 * onCreate builds the views before it gets the view model, because the observer writes into the
 * lateinit adapter. The observer is registered before loadHelpList is called. Each non-null list
 * it receives replaces the adapter's contents and redraws every row. The private adapter binds
 * each row's title, icon and optional description.
 */
package com.dorvarex.lanvivan.help.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dorvarex.lanvivan.R.id as Id
import com.dorvarex.lanvivan.basesdk.BaseActivity
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.help.viewmodel.HelpListViewModel

import com.dorvarex.lanvivan.basesdk.commonadapter.CommonViewHolder
import common.HelpItemData
import common.ItemViewDelegate
import common.MultiItemTypeAdapter

class HelpActivity : BaseActivity() {

    private lateinit var adapter: HelpListAdapter
    private lateinit var helpListViewModel: HelpListViewModel

    companion object {
        fun startAction(context: Context) {
            val intent = Intent(context, HelpActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentBars()
        setContentView(R.layout.activity_help)
        initView()
        initViewModel()
    }

    private fun obtainViewModel(): HelpListViewModel {
        return ViewModelProviders.of(this).get(HelpListViewModel::class.java)
    }

    private fun initViewModel() {
        val model = obtainViewModel()
        // helpList is nullable: when it is null, no observer is attached and the list stays empty,
        // though loading still runs. A null emission is skipped, so the rows already shown stay in
        // place.
        model.helpList?.observe(this, Observer<ArrayList<HelpItemData>> {
            if (it != null) {
                // Clearing before addAll makes each emission replace the rows rather than append
                // to them.
                adapter.data.clear()
                adapter.data.addAll(it)
                adapter.notifyDataSetChanged()
            }
        })
        helpListViewModel = model
        helpListViewModel.loadHelpList(this)
    }

    private fun initView() {
        initHeader()
        initRecycleView()
    }

    private fun initHeader() {
        findViewById<TextView>(Id.titleName).text = getString(R.string.help_title)
        findViewById<ImageView>(Id.backBtn).setOnClickListener { finish() }
    }

    private fun initRecycleView() {
        // The adapter starts empty and is filled only by the observer.
        adapter = HelpListAdapter(this, arrayListOf())
        findViewById<RecyclerView>(Id.activity_help_rv_container).apply {
            adapter = this@HelpActivity.adapter
            // A span count of 1 puts one item in each row, so the grid behaves as a vertical list.
            layoutManager = GridLayoutManager(this@HelpActivity, 1)
            // With no item animator, the full refresh from notifyDataSetChanged redraws rows
            // without change animations.
            itemAnimator = null
        }
    }

    private class HelpListAdapter(private val context: Context, datas: List<HelpItemData>) :
        MultiItemTypeAdapter<HelpItemData>(context, datas) {

        init {
            addItemViewDelegate(1, object : ItemViewDelegate<HelpItemData> {
                override fun getItemViewLayoutId(): Int {
                    return R.layout.help_rv_item
                }

                // Returning true for every item means this single delegate binds all rows.
                override fun isForViewType(item: HelpItemData?, position: Int): Boolean {
                    return true
                }

                override fun convert(holder: CommonViewHolder, t: HelpItemData, position: Int) {

                    holder.setText(R.id.help_rv_item_tv_title, t.title)

                    // isEmpty is true for both null and "". Both branches set visibility because
                    // holders are recycled. A row hidden for an empty description would otherwise
                    // stay hidden when reused for an item that has one.
                    if (TextUtils.isEmpty(t.desc))
                        holder.getView<TextView>(R.id.help_rv_item_tv_desc).visibility = View.GONE
                    else {
                        holder.getView<TextView>(R.id.help_rv_item_tv_desc).visibility = View.VISIBLE
                        holder.setText(R.id.help_rv_item_tv_desc, t.desc)
                    }

                    // iconRes is applied as the view's background resource, not as an image
                    // source.
                    holder.setBackgroundRes(R.id.help_rv_item_iv_1, t.iconRes)
                }

            })
        }
    }
}
