/*
 * Shows a dialog for choosing a game-record option, stored as the position of the checked radio
 * button. When the dialog opens, it reads the saved position (default 1) and checks that child.
 * The close button writes the checked child's position back and is the only way out, because
 * cancelling is off.
 */
package com.dorvarex.lanvivan.moments.ui

import android.content.Context
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.utils.DialogCommentUtils
import com.dorvarex.lanvivan.ff.R

class RecordOptionDialog {

    companion object {
        fun show(context: Context) {

            val dialog = DialogCommentUtils.showMiddleDialog(context, R.layout.record_option_dialog)
            dialog.setCancelable(false)

            val report =
                MultiProcessSharedPref.getInstance().getInt("GAME_RECORD_OPTION_KEY", 1)
            // The stored int is used directly as a child position, so it must lie within the
            // group's child count. The meaning of each value therefore follows the order of the
            // buttons in the layout.
            val rb = dialog.findViewById<RadioGroup>(R.id.radioGroup)!!.getChildAt(report) as RadioButton
            rb.isChecked = true
            dialog.findViewById<ImageView>(R.id.closeBtn)!!.setOnClickListener {
                // The checked button's id is turned back into its position, so the value
                // round-trips with the read above. For example, if the third button is checked, 2
                // is saved.
                val index = dialog.findViewById<RadioGroup>(R.id.radioGroup)!!.run {
                    val rb = findViewById<RadioButton>(checkedRadioButtonId)
                    indexOfChild(rb)
                }
                MultiProcessSharedPref.getInstance().putInt("GAME_RECORD_OPTION_KEY", index)
                dialog.dismiss()
            }
        }
    }
}
