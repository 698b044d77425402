/*
 * Binds one moment cell: the cover image, a video overlay with a play button, and a delete check
 * box. Every call to update resets each view's visibility, state and listener from the entity, and
 * clicks report the positions given at bind time to CallBridge.
 */
package ads.impl.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity

class MomentListContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val coverIv = itemView.findViewById<ImageView>(R.id.fd_ff_moment_cover_iv)
    private val shadowIv = itemView.findViewById<ImageView>(R.id.fd_ff_moment_video_shadow_iv)
    private val playIv = itemView.findViewById<ImageView>(R.id.fd_ff_moment_video_play_iv)
    private val deleteCb = itemView.findViewById<CheckBox>(R.id.fd_ff_delete_moment_cb)

    fun update(
        entity: MomentEntity,
        callBridge: CallBridge,
        position: Int,
        positionInContent: Int
    ) {
        // Type 1 shows the shadow and play icon, and only the play icon takes clicks. The cover
        // listener is cleared because a recycled holder may still carry one from an earlier bind.
        if (entity.type == 1) {
            shadowIv.visibility = View.VISIBLE
            playIv.visibility = View.VISIBLE
            coverIv.setOnClickListener(null)
            playIv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    callBridge.onMomentClick(position, positionInContent)
                }
            })
        } else {
            shadowIv.visibility = View.GONE
            playIv.visibility = View.GONE
            coverIv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    callBridge.onMomentClick(position, positionInContent)
                }
            })
        }

        deleteCb.visibility = if (entity.editState == 1) View.VISIBLE else View.GONE

        // A click listener does not fire when isChecked is set below, so restoring the stored
        // selection never reports to CallBridge.
        deleteCb.setOnClickListener {
            callBridge.onDeleteCheckChanged(entity, deleteCb.isChecked)
        }

        deleteCb.isChecked = entity.selected == 1
        Glide.with(coverIv)
            .load(entity.path)
            .into(coverIv)
    }
}
