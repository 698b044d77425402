package com.dorvarex.lanvivan.gamehelper.ffhelper.media

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MediaPauseEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MediaStartEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MediaStopEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.VideoPlayClick

/**
 * Plays a highlight's clips as one video through MultMediaSystem: a texture, a play/pause button
 * and a seek bar over the joined timeline. Start, pause and the end are posted on the bus so the
 * preview's background music follows the video.
 */
class MultMediaPlayerView(context: Context) : FrameLayout(context) {

    var mMultDataSource: RecordPlaylist? = null
    var textureView: TextureView? = null
    private var mediaSystem: MultMediaSystem? = null
    private val playButton = TextView(context)
    private val seekBar = SeekBar(context)
    private val ticker = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            mediaSystem?.onProgress()
            updateProgress()
            ticker.postDelayed(this, PROGRESS_INTERVAL)
        }
    }

    init {
        playButton.text = PLAY
        playButton.setTextColor(0xFFFFFFFF.toInt())
        playButton.setBackgroundColor(0x991E88E5.toInt())
        playButton.setPadding(24, 12, 24, 12)
        playButton.setOnClickListener {
            if (mediaSystem?.isPlaying() == true) {
                pause()
            } else {
                RxBus.getDefault().post(VideoPlayClick())
                start()
            }
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) mediaSystem?.seekTo(progress.toLong())
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    fun setUp(playlist: RecordPlaylist) {
        mMultDataSource = playlist
        seekBar.max = playlist.getTotalDuration().toInt()
        val texture = TextureView(context)
        textureView = texture
        val system = MultMediaSystem(this)
        mediaSystem = system
        texture.surfaceTextureListener = system
        addView(texture, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(seekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addView(playButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun start() {
        mediaSystem?.let { it.start(it.getCurrentMediaPlayer()) }
        playButton.text = PAUSE
        RxBus.getDefault().post(MediaStartEvent())
        ticker.removeCallbacks(tick)
        ticker.post(tick)
    }

    fun pause() {
        mediaSystem?.pause()
        playButton.text = PLAY
        ticker.removeCallbacks(tick)
        RxBus.getDefault().post(MediaPauseEvent())
    }

    fun release() {
        ticker.removeCallbacks(tick)
        mediaSystem?.release()
        RxBus.getDefault().post(MediaStopEvent())
    }

    private fun updateProgress() {
        val playlist = mMultDataSource ?: return
        val player = mediaSystem?.getCurrentMediaPlayer() ?: return
        seekBar.progress = (playlist.getCurrentPreTotal() + player.currentPosition - playlist.getCurrentStartTime()).toInt()
    }

    fun onPrepared(mediaPlayer: MediaPlayer) {}

    fun onSeekComplete(mediaPlayer: MediaPlayer) {}

    fun onInfo(what: Int, extra: Int) {}

    fun onError(what: Int, extra: Int) {
        playButton.text = PLAY
        ticker.removeCallbacks(tick)
        RxBus.getDefault().post(MediaPauseEvent())
    }

    fun setBufferProgress(percent: Int) {
        seekBar.secondaryProgress = seekBar.max * percent / 100
    }

    /** The last clip ended: back to the start, paused, and the music stops. */
    fun onCompletion() {
        ticker.removeCallbacks(tick)
        playButton.text = PLAY
        seekBar.progress = 0
        mediaSystem?.seekTo(0)
        RxBus.getDefault().post(MediaStopEvent())
    }

    companion object {
        private const val PROGRESS_INTERVAL = 300L
        private const val PLAY = "▶"
        private const val PAUSE = "❚❚"
    }
}
