package com.dorvarex.lanvivan.moments.ui

import ads.impl.base.AbsPartitionAdapter
import ads.impl.base.CallBridge
import ads.impl.base.DELETE_SELECTED
import ads.impl.base.DELETE_UNSELECTED
import ads.impl.base.EDIT_STATE_IDLE
import ads.impl.base.EDIT_STATE_ING
import ads.impl.base.MOMENT_SPAN_COUNT
import ads.impl.base.MomentPartitionAdapter
import ads.impl.base.RESULT_CURRENT_POSITION_KEY
import ads.impl.base.RESULT_DELETE_MOMENT_LIST_KEY
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.moments.viewmodel.MomentViewModel
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity

/**
 * The saved moments as a grid under day headers. Edit mode selects moments and deletes them; a tap
 * opens the viewer, whose deletions come back in its result.
 */
class MomentListFragment : BaseFragment(), CallBridge {

    private lateinit var viewModel: MomentViewModel
    private lateinit var adapter: MomentPartitionAdapter
    private lateinit var recyclerView: RecyclerView
    private var editing = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_moment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.titleName).setText(R.string.moment_list_title)
        view.findViewById<View>(R.id.backBtn).setOnClickListener { activity?.finish() }
        view.findViewById<View>(R.id.moment_list_edit).setOnClickListener { setEditing(!editing) }
        view.findViewById<View>(R.id.moment_list_select_all).setOnClickListener { toggleSelectAll() }
        view.findViewById<View>(R.id.moment_list_delete).setOnClickListener { deleteSelected() }

        adapter = MomentPartitionAdapter(view.context, this)
        recyclerView = view.findViewById(R.id.moment_list_rv)
        val layoutManager = GridLayoutManager(view.context, MOMENT_SPAN_COUNT)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (adapter.getItemViewType(position) == AbsPartitionAdapter.TYPE_HEADER) MOMENT_SPAN_COUNT else 1
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = showStickyHeader()
        })

        viewModel = ViewModelProviders.of(activity!!)[MomentViewModel::class.java]
        viewModel.partitionMoments.observe(viewLifecycleOwner, Observer { data ->
            adapter.setData(data?.toMutableList() ?: mutableListOf())
            showEmptyIfNone()
        })
        viewModel.storageRatio.observe(viewLifecycleOwner, Observer {
            view.findViewById<TextView>(R.id.moment_list_storage).text = it
        })
        viewModel.getAllMomentList()
    }

    override fun onMomentClick(position: Int, positionInContent: Int) {
        if (editing) return
        VideoViewActivity.startForResult(this, ArrayList(adapter.combinedData()), positionInContent, REQUEST_VIEW)
    }

    override fun onDeleteCheckChanged(entity: MomentEntity, checked: Boolean) {
        entity.selected = if (checked) DELETE_SELECTED else DELETE_UNSELECTED
        showDeleteCount(adapter.recordDeleteTarget(entity, checked))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_VIEW || resultCode != Activity.RESULT_OK || data == null) return
        val deleted = data.getParcelableArrayListExtra<MomentEntity>(RESULT_DELETE_MOMENT_LIST_KEY)
        if (!deleted.isNullOrEmpty()) {
            adapter.performDelete(deleted)
            afterDelete()
        }
        val current = data.getIntExtra(RESULT_CURRENT_POSITION_KEY, -1)
        if (current >= 0) {
            val position = adapter.getPositionOfContent(current)
            if (position >= 0) recyclerView.scrollToPosition(position)
        }
    }

    /** Back leaves edit mode first, then the screen. */
    override fun handleBackPressed(): Boolean {
        if (editing) setEditing(false) else activity?.finish()
        return true
    }

    private fun setEditing(edit: Boolean) {
        editing = edit
        adapter.switchSelectState(DELETE_UNSELECTED)
        adapter.switchEditState(if (edit) EDIT_STATE_ING else EDIT_STATE_IDLE)
        view?.findViewById<TextView>(R.id.moment_list_edit)?.setText(if (edit) R.string.moment_edit_done else R.string.moment_edit)
        view?.findViewById<View>(R.id.moment_list_edit_bar)?.visibility = if (edit) View.VISIBLE else View.GONE
        showDeleteCount(0)
    }

    private fun toggleSelectAll() {
        val selectAll = adapter.deleteList.size < adapter.combinedData().size
        adapter.switchSelectState(if (selectAll) DELETE_SELECTED else DELETE_UNSELECTED)
        showDeleteCount(adapter.recordDeleteAll(selectAll))
    }

    private fun deleteSelected() {
        if (adapter.deleteList.isEmpty()) return
        viewModel.deleteMoments(adapter.deleteList)
        adapter.performDelete()
        setEditing(false)
        afterDelete()
    }

    private fun afterDelete() {
        adapter.setData(adapter.getData().filter { it.moments.isNotEmpty() }.toMutableList())
        viewModel.calculateStorageRatio(adapter.getData())
        showEmptyIfNone()
    }

    private fun showDeleteCount(count: Int) {
        val view = view ?: return
        view.findViewById<TextView>(R.id.moment_list_delete).text = getString(R.string.moment_delete, count)
        val all = count > 0 && count == adapter.combinedData().size
        view.findViewById<TextView>(R.id.moment_list_select_all)
            .setText(if (all) R.string.moment_unselect_all else R.string.moment_select_all)
    }

    /** The day of the first row on screen stays pinned at the top. */
    private fun showStickyHeader() {
        val sticky = view?.findViewById<TextView>(R.id.moment_list_sticky_header) ?: return
        val first = (recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION || first >= adapter.itemCount) {
            sticky.visibility = View.GONE
            return
        }
        sticky.text = adapter.getData()[adapter.getPartitionOf(first)].date
        sticky.visibility = View.VISIBLE
    }

    private fun showEmptyIfNone() {
        val empty = adapter.combinedData().isEmpty()
        view?.findViewById<View>(R.id.moment_list_empty)?.visibility = if (empty) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.moment_list_edit)?.visibility = if (empty) View.GONE else View.VISIBLE
    }

    companion object {
        private const val REQUEST_VIEW = 0x4d

        fun newInstance(): MomentListFragment = MomentListFragment()
    }
}
