package com.dorvarex.lanvivan.setttings.ui

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import com.dorvarex.lanvivan.base.BaseDialogFragment
import com.dorvarex.lanvivan.ff.R

/**
 * Picker of the feedback issue type; the last choice comes preselected.
 */
class FeedbackSwitchFragment : BaseDialogFragment() {

    private var onSelect: ((String, Int) -> Unit)? = null

    fun setOnSelectListener(listener: (content: String, position: Int) -> Unit) {
        onSelect = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val types = resources.getStringArray(R.array.feedback_issue_types)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.feedback_select_issue)
            .setSingleChoiceItems(types, arguments?.getInt(KEY_LAST_POSITION, -1) ?: -1) { dialog, which ->
                onSelect?.invoke(types[which], which)
                dialog.dismiss()
            }
            .create()
    }

    companion object {
        private const val KEY_LAST_POSITION = "lastPosition"

        fun show(manager: FragmentManager, lastPosition: Int): FeedbackSwitchFragment =
            FeedbackSwitchFragment().apply {
                arguments = Bundle().apply { putInt(KEY_LAST_POSITION, lastPosition) }
                show(manager, "FeedbackSwitchFragment")
            }
    }
}
