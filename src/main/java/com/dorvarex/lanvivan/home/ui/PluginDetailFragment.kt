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
import com.dorvarex.lanvivan.home.viewmodel.GameDetailViewModel

/** An assist's page: its name (GAME_NAME_KEY) and the description the backend gives for GAME_ID_KEY. */
class PluginDetailFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_plugin_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.plugin_detail_title).text = arguments?.getString("GAME_NAME_KEY")
        val viewModel = ViewModelProviders.of(this, GameDetailViewModelFactory.getInstance(requireContext(), requireActivity().application))
            .get(GameDetailViewModel::class.java)
        viewModel.gameDetail.observe(viewLifecycleOwner, Observer { detail ->
            if (isFragmentAlive() && detail != null) {
                view.findViewById<TextView>(R.id.plugin_detail_desc).text = detail.desc
            }
        })
        arguments?.getString("GAME_ID_KEY")?.let { viewModel.getGameDetail(it) }
    }
}
