package com.dorvarex.lanvivan.home.ui

import ads.impl.base.GameDetailViewModelFactory
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.home.repo.bean.GameAssistBean
import com.dorvarex.lanvivan.home.viewmodel.GameDetailViewModel
import com.dorvarex.lanvivan.moments.ui.MomentActivity
import com.kyleduo.switchbutton.SwitchButton

/**
 * The "Highlights" tab: the highlight recorder assist with its switch (kept out of the Assist
 * list), and the way to the recorded moments.
 */
class HomeHighlightsTabFragment : BaseFragment() {
    companion object {
        fun newInstance() = HomeHighlightsTabFragment()
    }

    private var highlightAssist: GameAssistBean? = null

    fun getHighlightAssistBean(): GameAssistBean? = highlightAssist

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_home_tab_highlights, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.highlights_tv_moments).setOnClickListener { MomentActivity.startAction(it.context) }
        // Shared with the home and its Assist tab, which load the assists.
        val viewModel = ViewModelProviders.of(parentFragment ?: this, GameDetailViewModelFactory.getInstance(requireContext(), requireActivity().application))
            .get(GameDetailViewModel::class.java)
        val switch = view.findViewById<SwitchButton>(R.id.highlights_sb)
        viewModel.gameAssists.observe(viewLifecycleOwner, Observer { assists ->
            val bean = assists?.firstOrNull { it.id == "tool_highlightrecorder" } ?: return@Observer
            highlightAssist = bean
            view.findViewById<TextView>(R.id.highlights_tv_title).text = bean.name
            switch.setOnCheckedChangeListener(null)
            switch.setCheckedImmediately(bean.checked)
            switch.setOnCheckedChangeListener { _, checked ->
                bean.checked = checked
                viewModel.saveCheckedData(bean, checked)
            }
        })
    }
}
