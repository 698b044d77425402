package kotlinx.android.synthetic.main.fragment_fd_ff_air_line_layout

import com.dorvarex.lanvivan.ff.R
import kotlinx.android.synthetic.SyntheticViews

val android.app.Fragment.fd_ff_air_line_view get() = SyntheticViews.find<com.dorvarex.lanvivan.gamehelper.ffhelper.widget.AirLineView>(this, R.id.fd_ff_air_line_view)
