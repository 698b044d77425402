package com.dorvarex.lanvivan.home.ui

import ads.impl.base.SensitivityViewModelFactory
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.home.adapter.SensitivityBriefAdapter
import com.dorvarex.lanvivan.home.event.SensitivityChangedEvent
import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean
import com.dorvarex.lanvivan.home.viewmodel.SensitivityViewModel

/**
 * The full list of presets handed in ARGS_SENSITIVITY_LIST. Picking one saves it as the chosen
 * preset, tells the home (SensitivityChangedEvent) and closes the screen.
 */
class SensitivityDetailFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        RecyclerView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProviders.of(this, SensitivityViewModelFactory.getInstance(requireContext(), requireActivity().application))
            .get(SensitivityViewModel::class.java)
        val list = arguments?.getParcelableArrayList<SensitivityBean>("ARGS_SENSITIVITY_LIST") ?: arrayListOf()
        val adapter = SensitivityBriefAdapter(requireContext(), list, viewModel.getSelectedSensitivityId())
        adapter.onItemClickListener = { _, bean, position ->
            viewModel.saveSelectedSensitivityId(bean)
            RxBus.getDefault().post(SensitivityChangedEvent(bean, position))
            activity?.finish()
        }
        (view as RecyclerView).layoutManager = GridLayoutManager(context, 4)
        view.adapter = adapter
    }
}
