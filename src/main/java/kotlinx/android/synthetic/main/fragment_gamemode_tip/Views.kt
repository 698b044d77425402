package kotlinx.android.synthetic.main.fragment_gamemode_tip

import com.dorvarex.lanvivan.ff.R
import kotlinx.android.synthetic.SyntheticViews

val android.app.Fragment.textView4 get() = SyntheticViews.find<android.widget.TextView>(this, R.id.textView4)
val android.app.Fragment.textView5 get() = SyntheticViews.find<android.widget.TextView>(this, R.id.textView5)
val android.app.Fragment.textView6 get() = SyntheticViews.find<android.widget.TextView>(this, R.id.textView6)
val android.app.Fragment.textView7 get() = SyntheticViews.find<android.widget.TextView>(this, R.id.textView7)
val android.app.Fragment.textView8 get() = SyntheticViews.find<android.widget.TextView>(this, R.id.textView8)
val android.app.Fragment.memorySize get() = SyntheticViews.find<android.widget.TextView>(this, R.id.memorySize)
