/*
 * Holds a partition header row and sets its title text from the string given on each bind.
 */
package ads.impl.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dorvarex.lanvivan.ff.R

class MomentListHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.fd_ff_moment_list_partition_title_tv)
    fun update(titleStr: String) {
        titleView.text = titleStr
    }
}
