/*
 * Plays a list of recorded clips as one continuous video by giving each clip its own MediaPlayer,
 * all prepared together on a worker thread, while only the current one draws to the shared
 * SurfaceTexture. Playback starts when the TextureView reports its texture, which triggers
 * prepare; each player then seeks to its clip's start, and once that seek of the current player
 * completes the view hears onPrepared. Positions on the whole timeline are mapped to a clip index
 * and an offset through the playlist, whose currentIndex selects the active player. Player
 * operations run in order on the worker handler, and view callbacks go through a handler on the
 * thread that called prepare.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.media

import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import android.view.TextureView
import ads.impl.base.PluginResources
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.gamehelper.ffhelper.record.RecordVideoInfo

class MultMediaSystem(private val multMedia: MultMediaPlayerView) : MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnSeekCompleteListener, TextureView.SurfaceTextureListener {

    /**
     * Worker thread created in prepare and quit at the end of release; its looper backs handler.
     */
    var mMediaHandlerThread: HandlerThread? = null
    /**
     * Runs player operations in order on the worker thread; null until prepare, which the public
     * methods treat as nothing to do.
     */
    var handler: Handler? = null
    /**
     * Created with no looper argument, so it posts view callbacks to the thread that ran prepare.
     */
    var mMediaHandler: Handler? = null
    /**
     * Shared by all players; null until the first texture arrives and again after release.
     */
    var surfaceTexture: SurfaceTexture? = null
    var jzvd: MultMediaPlayerView = multMedia
    /**
     * One player per playlist entry, in the same order, so currentIndex picks the player and index
     * minus one gives the one before it.
     */
    var mediaPlayerList: ArrayList<MediaPlayer> = ArrayList()

    /**
     * Read once at construction; the !! throws if the view has no data source yet.
     */
    val jzMultDataSource: RecordPlaylist = multMedia.mMultDataSource!!
    //用来检查prepare 或者seek是否完成
    val prepareSeekMediaPlayer: ArrayList<MediaPlayer> = ArrayList()

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning false keeps the TextureView from releasing the texture, so the stored one can
        // be attached again later.
        return false
    }

    override fun onInfo(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        mMediaHandler!!.post { jzvd.onInfo(what, extra) }
        return false
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Logger.info(TAG, "onSurfaceTextureAvailable this= ${hashCode()}")
        // The first texture is stored and starts preparing; a later call puts the stored texture
        // back onto the view, so playback keeps drawing to it.
        if (surfaceTexture == null) {
            surfaceTexture = surface
            prepare()
        } else {
            if (jzvd.textureView != null) {
                jzvd.textureView?.setSurfaceTexture(surfaceTexture)
            }
        }
    }

    fun setSurface(surface: Surface) {
        // Always the first player, whatever clip is current.
        mediaPlayerList[0].setSurface(surface)
    }


    private fun prepare() {
        // Release posts to the old worker, which then quits, before a new thread and handlers are
        // made here.
        release()

        mMediaHandlerThread = HandlerThread("JZVD")
        mMediaHandlerThread!!.start()
        val javaMediaLooper = mMediaHandlerThread!!.looper
        handler = Handler(javaMediaLooper)
        mMediaHandler = Handler()

        handler!!.post {
            try {
                val recordList = jzMultDataSource.recordList

                for (index in 0 until recordList.size) {
                    recordList[index].let {
                        var mediaPlayer = MediaPlayer()
                        mediaPlayer.apply {
                            setAudioStreamType(AudioManager.STREAM_MUSIC)
                            isLooping = false
                            setOnPreparedListener(this@MultMediaSystem)
                            setOnCompletionListener(this@MultMediaSystem)
                            setOnBufferingUpdateListener(this@MultMediaSystem)
                            setScreenOnWhilePlaying(true)
                            setOnSeekCompleteListener(this@MultMediaSystem)
                            setOnErrorListener(this@MultMediaSystem)
                            setOnInfoListener(this@MultMediaSystem)

                            // Paths with the assets prefix are opened from plugin resources as a
                            // descriptor with offset and length; MediaPlayer allows closing it
                            // once setDataSource returns.
                            if (it.path.startsWith(ASSETS_PATH)) {
                                val assetLiteDB = it.path.replace(ASSETS_PATH, "")
                                val r = PluginResources.getResources2()
                                val afd = r.assets.openFd(assetLiteDB)
                                this.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
                                afd.close()
                            } else {
                                this.setDataSource(it.path)
                            }
                            // Every clip is prepared up front, so switching clips only moves the
                            // surface.
                            prepareAsync()
                        }
                        // Marks the player as awaiting its first seek, so onSeekComplete can tell
                        // that seek from a user seek.
                        prepareSeekMediaPlayer.add(mediaPlayer)
                        synchronized(mediaPlayerList) { mediaPlayerList.add(mediaPlayer) }

                        // Only the first clip draws at start; others get the surface when they
                        // become current.
                        if (index == 0) {
                            mediaPlayer.setSurface(Surface(surfaceTexture))
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.error(TAG, "prepare initMedia error = " + e.message + ",," + e.cause)
                // A clip that can't be opened stops the rest: the view is told, as for a player's error.
                mMediaHandler!!.post { jzvd.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO) }
            }
        }
    }

    fun getCurrentMediaPlayer(): MediaPlayer? {
        // Null while players are still being created on the worker thread, or after release
        // cleared them. The list is locked, as the worker thread adds to it and clears it.
        return synchronized(mediaPlayerList) {
            if (jzMultDataSource.currentIndex < mediaPlayerList.size) {
                mediaPlayerList[jzMultDataSource.currentIndex]
            } else {
                null
            }
        }
    }

    fun start(mediaPlayer: MediaPlayer?) {
        handler?.post {
            mediaPlayerList.forEach {
                // Pauses any other player still playing and starts the given one only if it isn't
                // already, so repeated calls change nothing.
                if (it != mediaPlayer && it.isPlaying) {
                    it.pause()
                } else if (it == mediaPlayer && !it.isPlaying) {
                    it.start()
                }
            }
        }
    }

    fun pause() {
        if (handler == null || getCurrentMediaPlayer() == null) {
            return
        }

        handler!!.post {
            // isPlaying is checked again on the worker, as the player may have changed state since
            // the post.
            if (isPlaying()) {
                getCurrentMediaPlayer()?.pause()
            }
        }
    }

    fun isPlaying(): Boolean {
        // Locked with release, so no player is asked while it is released.
        return synchronized(mediaPlayerList) {
            if (handler == null || getCurrentMediaPlayer() == null) false else getCurrentMediaPlayer()?.isPlaying ?: false
        }
    }

    fun seekTo(time: Long) {
        if (handler == null || getCurrentMediaPlayer() == null) {
            return
        }

        // Time is on the whole timeline: if getCurrentPreTotal is 10000 and getCurrentStartTime
        // 2000 for the chosen clip, time 13000 seeks its player to 13000 - 10000 + 2000 = 5000.
        // currentIndex is set before the post, so the posted offset is read after the index
        // change.
        var preIndex = jzMultDataSource.getSeekVideoIndex(time)
        val p = getCurrentMediaPlayer()
        if (jzMultDataSource.currentIndex != preIndex) {
            jzMultDataSource.currentIndex = preIndex
            var np = getCurrentMediaPlayer()

            handler!!.post {
                // The old player gives up the surface before the new one takes a fresh Surface on
                // the same texture.
                p?.setSurface(null)
                p?.pause()
                np?.setSurface(Surface(surfaceTexture))
                np?.seekTo((time - jzMultDataSource.getCurrentPreTotal() + jzMultDataSource.getCurrentStartTime()).toInt())
            }
        } else {
            handler!!.post {
                p?.seekTo((time - jzMultDataSource.getCurrentPreTotal() + jzMultDataSource.getCurrentStartTime()).toInt())
            }
        }
    }

    fun release() {
        Logger.info(TAG, "release this= ${hashCode()}," + mediaPlayerList.isEmpty())
        if (handler == null || mMediaHandlerThread == null || mediaPlayerList.isEmpty()) {
            return
        }

        // Clearing the texture makes the next onSurfaceTextureAvailable run prepare again.
        surfaceTexture = null
        jzMultDataSource.reset()

        // Players are released after any operation already queued on the worker, and the thread
        // quits only after that.
        handler!!.post {
            synchronized(mediaPlayerList) {
                mediaPlayerList.forEach {
                    it.setSurface(null)
                    it.release()
                }
                mediaPlayerList.clear()
            }

            mMediaHandlerThread?.quit()
        }
    }

    fun onProgress() {
        handler?.post {
            var m = getCurrentMediaPlayer()
            // Clips are trimmed: once the current player reaches its clip's endPosition, playback
            // moves on without waiting for the end of the file.
            if(m!=null &&m.currentPosition>=jzMultDataSource.getCurrentVideoInfo().endPosition){
                switchNextMediaPlayer()
            }
        }
    }


    private fun switchNextMediaPlayer() {
        var p = getCurrentMediaPlayer()

        // With a clip left, the index moves first so getCurrentMediaPlayer returns the next
        // player; on the last clip the player pauses and the view is told playback completed.
        if (jzMultDataSource.currentIndex < jzMultDataSource.recordList.size - 1) {
            jzMultDataSource.currentIndex += 1
            var np = getCurrentMediaPlayer()

            handler!!.post {
                p?.setSurface(null)
                p?.pause()
                np?.setSurface(Surface(surfaceTexture))
                np?.start()
            }
        } else {
            handler!!.post {
                p?.pause()
            }
            mMediaHandler!!.post { jzvd.onCompletion() }
        }
    }

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        // Posted to the worker, so it runs after the preparing loop has added the players and
        // indexOf finds this one. The seek to startPosition is the first seek onSeekComplete
        // watches for, and setNextMediaPlayer chains each clip to the one before it.
        handler!!.post {
            val indexOf = mediaPlayerList.indexOf(mediaPlayer)
            mediaPlayer.seekTo(jzMultDataSource.recordList[indexOf].startPosition.toInt())
            if (indexOf != 0) {
                mediaPlayerList[indexOf - 1].setNextMediaPlayer(mediaPlayer)
            }
        }
    }

    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        mMediaHandler!!.post { jzvd.onError(what, extra) }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true
    }

    override fun onCompletion(mediaPlayer: MediaPlayer) {
        // A player reaching the end of its file moves playback on, unless it is the last one,
        // which ends the whole timeline.
        if (mediaPlayer == mediaPlayerList[mediaPlayerList.size - 1]) {
            mMediaHandler!!.post { jzvd.onCompletion() }
        } else {
            switchNextMediaPlayer()
        }
    }

    override fun onBufferingUpdate(mediaPlayer: MediaPlayer, percent: Int) {
        mMediaHandler!!.post { jzvd.setBufferProgress(percent) }
    }

    override fun onSeekComplete(mediaPlayer: MediaPlayer) {
        // The first seek after prepare is consumed here; only the current player's one is reported
        // to the view as onPrepared, the others finish preparing without notice.
        if (prepareSeekMediaPlayer.contains(mediaPlayer)) {
            prepareSeekMediaPlayer.remove(mediaPlayer)
            if(mediaPlayer==getCurrentMediaPlayer()){
                mMediaHandler!!.post { jzvd.onPrepared(mediaPlayer) }
            }
        }else{
            mMediaHandler!!.post { jzvd.onSeekComplete(mediaPlayer) }
        }
    }

    companion object {
        const val ASSETS_PATH = "assets://"
        private val TAG = MultMediaSystem::class.java.simpleName
    }
}
