package kotlinx.android.synthetic.main.fragment_res_map

import com.dorvarex.lanvivan.ff.R
import kotlinx.android.synthetic.SyntheticViews

val android.app.Fragment.imageView get() = SyntheticViews.find<android.widget.ImageView>(this, R.id.imageView)
val android.app.Fragment.imageView2 get() = SyntheticViews.find<android.widget.ImageView>(this, R.id.imageView2)
val android.app.Fragment.imageView3 get() = SyntheticViews.find<android.widget.ImageView>(this, R.id.imageView3)
val android.app.Fragment.recyclerView get() = SyntheticViews.find<android.support.v7.widget.RecyclerView>(this, R.id.recyclerView)
val android.app.Fragment.textView get() = SyntheticViews.find<android.widget.TextView>(this, R.id.textView)
val android.app.Fragment.textView2 get() = SyntheticViews.find<android.widget.TextView>(this, R.id.textView2)
val android.app.Fragment.textView3 get() = SyntheticViews.find<android.widget.TextView>(this, R.id.textView3)
val android.app.Fragment.fd_ff_map_pro_introduce_view_group get() = SyntheticViews.find<android.view.ViewGroup>(this, R.id.fd_ff_map_pro_introduce_view_group)
