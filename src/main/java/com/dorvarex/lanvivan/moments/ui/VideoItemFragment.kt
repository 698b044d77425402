package com.dorvarex.lanvivan.moments.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.moments.event.MomentVideoEvent
import com.dorvarex.lanvivan.moments.event.VideoEventType
import com.dorvarex.lanvivan.moments.mediapalyer.JzvdStdCustom
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity

/**
 * One page of the moment viewer: a video (type 1) in the player, or an image. Taps go to the viewer
 * as [MomentVideoEvent]s.
 */
class VideoItemFragment : BaseFragment() {

    private var player: JzvdStdCustom? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val moment = arguments?.getParcelable<MomentEntity>(KEY_MOMENT) ?: return
        if (moment.type == 1) {
            val player = view.findViewById<JzvdStdCustom>(R.id.video_item_player)
            this.player = player
            player.visibility = View.VISIBLE
            player.setUp(moment.path, moment.fileName)
            Glide.with(this).load(moment.coverPath ?: moment.path).into(player.thumbImageView)
            player.setOnThumbClickListener { post(VideoEventType.OnCoverClick) }
            player.setOnStartClickListener { post(VideoEventType.OnVideoStart) }
            player.setOnNormalBackClickListener { post(VideoEventType.OnNormalBackClick) }
        } else {
            val image = view.findViewById<ImageView>(R.id.video_item_image)
            image.visibility = View.VISIBLE
            Glide.with(this).load(moment.path).into(image)
            image.setOnClickListener { post(VideoEventType.OnCoverClick) }
        }
    }

    /** Leaves the player's full screen if it is in it. */
    override fun onBackPressed(): Boolean = player != null && Jzvd.backPress()

    /** Pauses the video if it plays. */
    fun pausePlay() {
        player?.takeIf { it.state == Jzvd.STATE_PLAYING || it.state == Jzvd.STATE_PREPARED }?.togglePlayback()
    }

    /** The number of moments the viewer had when this page was made. */
    fun getTotalCount(): Int = arguments?.getInt(KEY_TOTAL) ?: 0

    override fun onDestroyView() {
        if (player != null && Jzvd.CURRENT_JZVD === player) Jzvd.releaseAllVideos()
        player = null
        super.onDestroyView()
    }

    private fun post(type: VideoEventType) {
        RxBus.getDefault().post(MomentVideoEvent(type))
    }

    companion object {
        private const val KEY_MOMENT = "moment"
        private const val KEY_POSITION = "position"
        private const val KEY_TOTAL = "total"

        fun newInstance(moment: MomentEntity, position: Int, totalCount: Int): VideoItemFragment {
            val fragment = VideoItemFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(KEY_MOMENT, moment)
                putInt(KEY_POSITION, position)
                putInt(KEY_TOTAL, totalCount)
            }
            return fragment
        }
    }
}
