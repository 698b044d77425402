package ads.impl.base

import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.View

/** A row of [BaseDataBindingAdapter] with the binding of its layout. */
class DataBindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var binding: ViewDataBinding
}
