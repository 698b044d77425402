package kotlinx.android.synthetic.main.close_preview_dialog_layout

import com.dorvarex.lanvivan.ff.R
import kotlinx.android.synthetic.SyntheticViews

val android.app.Fragment.fd_ff_delete_moment_dialog_title get() = SyntheticViews.find<android.widget.TextView>(this, R.id.fd_ff_delete_moment_dialog_title)
val android.app.Fragment.fd_ff_delete_moment_dialog_left_bt get() = SyntheticViews.find<android.widget.TextView>(this, R.id.fd_ff_delete_moment_dialog_left_bt)
val android.app.Fragment.fd_ff_delete_moment_dialog_right_bt get() = SyntheticViews.find<android.widget.TextView>(this, R.id.fd_ff_delete_moment_dialog_right_bt)
