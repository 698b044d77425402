package kotlinx.android.synthetic.main.fragment_game_highlight_tip

import com.dorvarex.lanvivan.ff.R
import kotlinx.android.synthetic.SyntheticViews

val android.app.Fragment.tv_generate_tip get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tv_generate_tip)
val android.app.Fragment.tv_no get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tv_no)
val android.app.Fragment.tv_yes get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tv_yes)
