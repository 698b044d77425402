/*
 * Confirmation dialog shown as a fragment: it fills its title and no/yes labels from
 * getResources2(), and either button removes it. Only the yes button also posts a
 * ClosePreviewEvent on the RxBus, so subscribers there act only after the user confirms.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ads.impl.base.BaseVirtualFragment
import ads.impl.base.R
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import kotlinx.android.synthetic.main.close_preview_dialog_layout.*

class CloseFragment : BaseVirtualFragment() {

    // Inflates from the parser that getLayout returns; use closes that parser once inflate
    // returns, and a null inflater yields a null view.
    override fun onCreateView2(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = getResources2().getLayout(R.layout.close_preview_dialog_layout).use {
        inflater?.inflate(it, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        fd_ff_delete_moment_dialog_title.text =
            getResources2().getString(R.string.preview_close_title)
        fd_ff_delete_moment_dialog_left_bt.text =
            getResources2().getString(R.string.no)
        fd_ff_delete_moment_dialog_right_bt.text =
            getResources2().getString(R.string.yes)

        fd_ff_delete_moment_dialog_left_bt
            .setOnClickListener { dismiss() }
        fd_ff_delete_moment_dialog_right_bt
            .setOnClickListener { view: View? ->
                dismiss()
                // Posting comes after dismiss(), so the removal is already committed when
                // subscribers receive ClosePreviewEvent.
                RxBus.getInstance().post(ClosePreviewEvent())
            }

    }

    private fun dismiss() {
        // commitAllowingStateLoss lets the removal go through even after the host has saved its
        // state; a null fragmentManager makes this a no-op.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG: String = CloseFragment::class.java.simpleName
        fun newInstance(): CloseFragment {
            return CloseFragment()
        }
    }
}
