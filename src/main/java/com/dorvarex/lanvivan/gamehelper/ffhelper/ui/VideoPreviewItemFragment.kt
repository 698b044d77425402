package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import ads.impl.base.BaseVirtualFragment
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MediaSystemPauseEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.media.MultMediaPlayerView
import com.dorvarex.lanvivan.gamehelper.ffhelper.media.RecordPlaylist
import com.dorvarex.lanvivan.gamehelper.ffhelper.record.RecordVideoInfo

/** One page of the highlight preview: the match's clips played as one video, or one screenshot. */
class VideoPreviewItemFragment : BaseVirtualFragment() {

    enum class PreviewDataType { TypeVideo, TypeImg }

    class PreViewData(
        val type: PreviewDataType,
        val videoList: ArrayList<RecordVideoInfo>?,
        val imgPath: String?,
        var savePath: String?
    ) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(type.ordinal)
            dest.writeTypedList(videoList)
            dest.writeString(imgPath)
            dest.writeString(savePath)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<PreViewData> {
            override fun createFromParcel(source: Parcel) = PreViewData(
                PreviewDataType.values()[source.readInt()],
                source.createTypedArrayList(RecordVideoInfo.CREATOR), source.readString(), source.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<PreViewData>(size)
        }
    }

    private var player: MultMediaPlayerView? = null

    override fun onCreateView2(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val data = arguments.getParcelable<PreViewData>(KEY_DATA)!!
        if (data.type == PreviewDataType.TypeVideo) {
            return MultMediaPlayerView(context).also {
                it.setUp(RecordPlaylist(data.videoList ?: arrayListOf()))
                player = it
                // the preview pauses the video when it turns the page
                registerRxEvent(RxBus.getDefault(), MediaSystemPauseEvent::class.java) { _ -> it.pause() }
            }
        }
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageBitmap(BitmapFactory.decodeFile(data.imgPath))
        }
    }

    fun releaseMediaPlayer() {
        player?.release()
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    companion object {
        private const val KEY_DATA = "KEY_PREVIEW_DATA"

        fun newInstance(data: PreViewData): VideoPreviewItemFragment {
            val fragment = VideoPreviewItemFragment()
            fragment.arguments = Bundle().apply { putParcelable(KEY_DATA, data) }
            return fragment
        }
    }
}
