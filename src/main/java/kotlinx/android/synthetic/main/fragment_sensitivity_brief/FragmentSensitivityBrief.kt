// The views of layout fragment_sensitivity_brief, as the Kotlin Android Extensions plugin (which no
// current Kotlin compiler runs) would give them to a fragment.
package kotlinx.android.synthetic.main.fragment_sensitivity_brief

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.dorvarex.lanvivan.ff.R

val Fragment.sensitivity_brief_tv_more: TextView get() = view!!.findViewById(R.id.sensitivity_brief_tv_more)
val Fragment.sensitivity_brief_hor_rcv: RecyclerView get() = view!!.findViewById(R.id.sensitivity_brief_hor_rcv)
