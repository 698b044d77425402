/*
 * Records a running game's screen in segments through MediaProjection, takes a full-resolution
 * snapshot at each highlight, win and end event, and passes the clips and images to a preview
 * fragment. prepare must supply the projection result before startScreenRecord, which writes a
 * time-stamped mp4 into the cache "highlight" folder and starts a 60 second polling timer.
 * Highlight and win events schedule decodeVideo after a short delay. It closes the segment, stores
 * a trim range as RecordVideoInfo, and restarts recording unless it was a win. The end event
 * snapshots once more, then prunes the clip list and shows the preview. isRecord, mRecodeFile and
 * both lists are touched from the main, io and AsyncTask threads.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.record

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.PointF
import android.media.ImageReader
import android.media.MediaMetadataRetriever
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.VideoPreviewFragment
import ads.impl.base.BaseVirtualFragment
import ads.impl.base.FileUtils
import ads.impl.base.Muxer as ScreenRecordUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

@SuppressLint("NewApi")
class ScreenRecordFragment : BaseVirtualFragment() {
    /**
     * Set true once a recording is running and cleared by onGameEnd or by a decode after
     * detachment. stopScreenRecord does nothing while it is false, and decodeVideo restarts
     * recording only while it is true.
     */
    private var isRecord = false
    /**
     * Projection consent from prepare; startScreenRecord dereferences the intent with !!, so
     * prepare has to run first.
     */
    private var mScreenRecordResultCode: Int = 0
    private var mScreenRecordIntent: Intent? = null
    private var mMediaProjection: MediaProjection? = null
    private var mMediaProjectionManager: MediaProjectionManager? = null
    private var mImageReader: ImageReader? = null
    private var mScreenRecordUtil: ScreenRecordUtil? = null
    /**
     * mRecodeFile is the segment being written. mLastRecodeFile is the segment that ask rotated
     * out, kept so a short clip can borrow its tail.
     */
    private var mRecodeFile: File? = null
    private var mLastRecodeFile: File? = null
    /**
     * Number of ask ticks since the last start; startScreenRecord resets it to 0.
     */
    private var askCount: Int = 0
    private var mAskDisposable: Disposable? = null
    private var mDecodeDisposable: Disposable? = null
    /**
     * Resolved on first use, which needs the fragment to have a context by then.
     */
    private val mSaveDir by lazy { File(this.context!!.cacheDir, "highlight") }
    /**
     * Wall-clock time of the first stop request since the last decode; 0 means none is pending.
     */
    private var mHighLightStartTime: Long = 0
    private val mRecordVideoInfoList = ArrayList<RecordVideoInfo>()
    private val mRecordImageList = ArrayList<String>()
    /**
     * Read once when the fragment is constructed; any nonzero value makes getScreenSize encode
     * video at the 720x1280 image box instead of 270x360.
     */
    private val mGameRecordOption = MultiProcessSharedPref.getInstance().getInt("GAME_RECORD_OPTION_KEY", 1)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // createDir runs before clearDir so the folder exists before it is cleared and before any
        // segment or snapshot is written into it.
        FileUtils.createDir(this.mSaveDir)
        FileUtils.clearDir(this.mSaveDir)
    }

    override fun onDestroy() {
        super.onDestroy()
        this.mAskDisposable?.dispose()
        this.mDecodeDisposable?.dispose()
        // Runs after the disposals, so the zero-delay stop it schedules is not cancelled; that
        // decode only stops the projection and releases the muxer.
        this.stopScreenRecord(false, false)
        // The reader is closed off the main thread and the field is nulled, so a late saveImage
        // finds no reader.
        this.mImageReader?.let { reader -> AsyncTask.execute { reader.close() } }
        this.mImageReader = null
    }

    /** 准备参数 */
    fun prepare(screenRecordResultCode: Int, screenRecordIntent: Intent) {
        this.mScreenRecordResultCode = screenRecordResultCode
        this.mScreenRecordIntent = screenRecordIntent
    }

    /**
     * 强制重新开启录屏
     */
    fun reStartScreenRecord() {
        // Timers are disposed before teardown so neither a poll nor a delayed decode touches the
        // released muxer, and the lists are emptied so the preview only covers the new recording.
        this.mAskDisposable?.dispose()
        this.mDecodeDisposable?.dispose()
        this.mMediaProjection?.stop()
        this.mScreenRecordUtil?.release()
        this.mRecordVideoInfoList.clear()
        this.mRecordImageList.clear()
        this.startScreenRecord()
    }

    /**
     * 开始录屏
     */
    fun startScreenRecord() {
        if (this.mMediaProjectionManager == null) {
            this.mMediaProjectionManager = this.context!!.getSystemService("media_projection") as MediaProjectionManager?
        }

        // Each segment gets a fresh projection because every decode stops the previous one.
        this.mMediaProjection = this.mMediaProjectionManager!!.getMediaProjection(this.mScreenRecordResultCode, this.mScreenRecordIntent!!)
        val dateFormatter = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
        val dateStr = dateFormatter.format(Date())
        this.mRecodeFile = File(this.mSaveDir, "${dateStr}.mp4")
        this.mRecodeFile?.parentFile?.let {
            if (!it.exists())
            {
                mRecodeFile?.parentFile?.mkdirs()
            }
        }
        val metrics = DisplayMetrics()
        this.activity.windowManager.defaultDisplay.getRealMetrics(metrics)
        // zip=true gives the encoded video size, which is smaller than the real display.
        val pixelInfo: Point = getScreenSize(metrics, true)
        Log.i(TAG, "初始化录屏,${this.mRecodeFile?.absolutePath}")
        this.mScreenRecordUtil = ScreenRecordUtil(this.mRecodeFile!!.absolutePath).apply {
            addEncoders(3)
            prepare(pixelInfo.x, pixelInfo.y)
        }
        Log.i(TAG, "录屏准备完成")
        val recordSurface = this.mScreenRecordUtil?.getSurface()
        if (recordSurface != null) {
            // The first virtual display renders the screen at the encoded size into the muxer's
            // input surface, and is created only when that surface exists.
            this.mMediaProjection?.createVirtualDisplay("Recording Display", pixelInfo.x, pixelInfo.y, metrics.densityDpi, 16, recordSurface, null, null)
        }
        // Two images are buffered, so a snapshot can take the newest frame while an earlier one is still held.
        this.mImageReader?.let { reader -> AsyncTask.execute { reader.close() } }
        this.mImageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2)
        this.mImageReader?.surface?.let {
            // A second virtual display renders at full real resolution into the snapshot reader,
            // independently of the scaled video.
            this.mMediaProjection?.createVirtualDisplay("Recording Display", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, 16, it, null, null)
        }
        this.mScreenRecordUtil?.start()
        this.askCount = 0
        this.mAskDisposable?.dispose()
        // The first tick fires at once, so askCount reaches 10 on the tick at 540 s and the
        // segment rotates after about 9 minutes, or sooner once the file passes 100 MiB.
        this.mAskDisposable = Observable.interval(0L, 60L, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribe {
                    ask()
                }
        this.isRecord = true
        Log.i(TAG, "开始录屏")
    }

    /**
     * 游戏中触发荧光笔
     */
    fun onGameHighlight() {
        // The frame is grabbed before the stop delay starts, so the image shows the moment of the
        // event.
        saveImage(isEnd = false)
        stopScreenRecord(true, false)
    }

    /**
     * 游戏中触发胜利补图
     */
    fun onGameWin() {
        saveImage(isEnd = false)
        // A win waits 3 s instead of 1 s before decoding and uses a 7 s minimum clip length;
        // recording is not restarted afterwards.
        stopScreenRecord(true, true)
    }

    /**
     * 游戏结束
     */
    fun onGameEnd() {
        Log.i(TAG, "游戏结束，isRecord:$isRecord")
        if (isHasGaming == null) {
            //从未进过游戏，一直开着在记视频
            Log.i(TAG, "没进过游戏，直接返回")
            return
        }
        // A second end call is ignored because the first one clears isRecord.
        if (!this.isRecord) {
            return
        }
        // Cleared before the snapshot, so later stop requests do nothing and a pending decode does
        // not restart recording.
        this.isRecord = false
        saveImage(isEnd = true)
    }

    private fun saveImage(isEnd: Boolean) {
        // Without an available frame nothing is saved, and with isEnd true the preview is not
        // opened either.
        val image = this.mImageReader?.acquireLatestImage()
        if (image != null) {
            AsyncTask.execute {
                val width = image.width
                val height = image.height
                val planes = image.planes
                val buffer = planes[0].buffer
                val pixelStride = planes[0].pixelStride
                val rowStride = planes[0].rowStride
                // With width 1080, pixelStride 4 and rowStride 4352, the padding is 32 bytes. The
                // bitmap is then 1080 + 8 = 1088 pixels wide, which matches the buffer layout for
                // copyPixelsFromBuffer.
                val rowPadding = rowStride - pixelStride * width
                val bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888)
                bitmap.copyPixelsFromBuffer(buffer)
                // Closing the image right after the copy frees its slot in the two-image reader.
                image.close()
                val dateFormatter = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
                val dateStr = dateFormatter.format(Date())
                val imageFile = File(mSaveDir, "${dateStr}.png")
                val fileOutputStream = FileOutputStream(imageFile)
                val metrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getRealMetrics(metrics)
                val pixelInfo = getScreenSize(metrics, false)
                // The crop drops the padding columns back to the real width before the bitmap and
                // the image-box size from getScreenSize go to c.a.
                val mBitmap = com.lody.virtual.helper.utils.c.a(Bitmap.createBitmap(bitmap, 0, 0, width, height), pixelInfo.x, pixelInfo.y)
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
                mRecordImageList.add(imageFile.absolutePath)
                if (isEnd) {
                    // The preview runs on this worker thread, so its wait for a pending decode
                    // blocks this thread, not the main thread.
                    onVideoPreview()
                }
            }
        }
    }

    private fun onVideoPreview() {
        Log.i(TAG, "准备视频预览")
        // Polling stops so no segment rotation starts while the preview is being assembled.
        this.mAskDisposable?.dispose()
        // A clip still waiting out its 1 to 3 s after a highlight or win is cut first, so the
        // preview holds it.
        while (this.mDecodeDisposable?.isDisposed == false) Thread.sleep(50)
        this.mMediaProjection?.stop()
        this.mScreenRecordUtil?.release()
        if (!isAdded) {
            return
        }
        // check=true links short clips to their predecessors before any are dropped.
        videoDurationZip(true)
        val finalVideoPreviewFragment = VideoPreviewFragment.newInstance(this.mRecordVideoInfoList, this.mRecordImageList)
        // The preview is added over the activity's content view with commitAllowingStateLoss.
        this.fragmentManager.beginTransaction().add(android.R.id.content, finalVideoPreviewFragment, "VideoPreviewFragment").commitAllowingStateLoss()
        Log.i(TAG, "视频预览成功,mRecordVideoInfoList:${mRecordVideoInfoList.size},mRecordImageList:${mRecordImageList.size}")
    }

    private fun stopScreenRecord(isDecode: Boolean, isWin: Boolean) {
        Log.i(TAG, "停止录屏,isDecode:$isDecode,isRecord:$isRecord")
        if (this.isRecord) {
            // Repeated events before the decode keep the earliest stop time, so the trim covers
            // back to the first event.
            if (this.mHighLightStartTime == 0L) {
                this.mHighLightStartTime = System.currentTimeMillis()
            }
            // A new event cancels the pending decode and restarts the wait. The delay is 3 s for a
            // win, 1 s for a highlight and 0 s when isDecode is false, so the clip keeps recording
            // that long past the event.
            this.mDecodeDisposable?.dispose()
            mDecodeDisposable = Observable.just(isDecode)
                    .delay(if (isDecode) (if (isWin) 3 else 1).toLong() else 0L, TimeUnit.SECONDS)
                    .observeOn(Schedulers.io())
                    .subscribe {
                        decodeVideo(it, isWin)
                    }
        }
    }

    /**
     * 合并短录像
     * @param check 是否先把过短的片段关联到前一个片段
     *
     */
    private fun videoDurationZip(check: Boolean) {
        if (check) {
            // A clip is linked to the next one when it has no link yet and the next trimmed clip
            // is under 5000 ms, or under 7000 ms for a win.
            for (index in 0 until this.mRecordVideoInfoList.size - 1) {
                val t = this.mRecordVideoInfoList[index]
                val t1 = this.mRecordVideoInfoList[index + 1]
                if (t.nextRecordVideoInfo == null && t1.endPosition - t1.startPosition < (if (t1.isWin) 7000 else 5000)) {
                    t.nextRecordVideoInfo = t1
                }
            }
        }
        var hasWin = false
        var diff = 0L
        var count = 0
        // count is the number of clips with no link, and diff sums the trimmed lengths in
        // milliseconds.
        for (info in this.mRecordVideoInfoList) {
            if (info.nextRecordVideoInfo == null) {
                ++count
            }
            if (info.isWin) {
                hasWin = true
            }
            diff += (info.endPosition - info.startPosition)
        }
        // Reads as (hasWin && count <= 2) || count <= 1: pruning stops once one chain is left, or
        // two when a win is present.
        if (hasWin && count <= 2 || count <= 1) {
            return
        }
        if (diff < 57000) { //57秒
            return
        }
        // Only a linked, non-win clip strictly shorter than the first clip can be picked among the
        // first count entries; otherwise pos stays 0. Example: A 8000 ms linked to B 3000 ms, C
        // 50000 ms gives count 2 and diff 61000. B is unlinked, so A at index 0 is removed; the
        // next call sees 53000 < 57000 and stops.
        var minDiff = this.mRecordVideoInfoList[0].let { it.endPosition - it.startPosition }
        var pos = 0
        for (index in 0 until count) {
            val t = this.mRecordVideoInfoList[index]
            val tDiff = t.endPosition - t.startPosition
            if (tDiff < minDiff && t.nextRecordVideoInfo != null && !t.isWin) {
                minDiff = tDiff
                pos = index
            }
        }
        // Each call removes one entry, so the recursion ends after at most as many calls as there
        // are clips.
        this.mRecordVideoInfoList.removeAt(pos)
        if (hasWin) {
            if (count > 2) {
                videoDurationZip(true)
            }
        } else if (count > 1) {
            videoDurationZip(true)
        }
    }

    /**
     * 视频解码
     * @param isDecode 是否进行解码
     * @param isWin 是否胜利
     */
    private fun decodeVideo(isDecode: Boolean, isWin: Boolean) {
        Log.i(TAG, "开始解码,isDecode:$isDecode,isWin:$isWin")
        try {
            // The projection and muxer are stopped before the file is read for its duration.
            this.mMediaProjection?.stop()
            this.mScreenRecordUtil?.release()
            // The non-decode path, used by ask and by onDestroy, only closes the segment.
            if (!isDecode) {
                if (!this.isAdded) {
                    isRecord = false
                }
                return
            }
            val mediaMetadataRetriever = MediaMetadataRetriever()
            // The retriever is released even on failure; a missing duration makes toLong throw,
            // and the outer catch handles it.
            val duration = try {
                mediaMetadataRetriever.setDataSource(this.mRecodeFile?.absolutePath)
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
            } finally {
                mediaMetadataRetriever.release()
            }
            Log.i(TAG, "视频解码 路径:${mRecodeFile?.absolutePath}，时长：$duration")
            val decodeEnd = System.currentTimeMillis()
            // Time from the first stop request until now, which is roughly the post-event delay
            // plus the decode time.
            val highlightTotalDuration = decodeEnd - this.mHighLightStartTime
            this.mHighLightStartTime = 0L
            val maxDuration = if (isWin) 7000 else 5000
            // A clip under the minimum borrows the rest from the previous segment's end. With a
            // 2000 ms clip and a 5000 ms minimum, a 600000 ms previous file contributes 597000 to
            // 600000.
            if (duration < maxDuration) {
                if (this.mLastRecodeFile != null && this.mLastRecodeFile!!.exists()) {
                    Log.i(TAG, "上一个文件路径：${mLastRecodeFile?.absolutePath}")
                    val lastRecodeMediaMetadataRetriever = MediaMetadataRetriever()
                    val lastRecodeDuration = try {
                        lastRecodeMediaMetadataRetriever.setDataSource(this.mLastRecodeFile?.absolutePath)
                        lastRecodeMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
                    } finally {
                        lastRecodeMediaMetadataRetriever.release()
                    }
                    val currentInfo = RecordVideoInfo(this.mRecodeFile!!.absolutePath, duration, 0, duration, isWin, true, null)
                    // lastInfo links to currentInfo, so videoDurationZip treats the pair as one
                    // chain.
                    val lastInfo = RecordVideoInfo(this.mLastRecodeFile!!.absolutePath, lastRecodeDuration, lastRecodeDuration - (maxDuration - duration), lastRecodeDuration, isWin, true, currentInfo)
                    this.mRecordVideoInfoList.add(lastInfo)
                    this.mRecordVideoInfoList.add(currentInfo)
                } else {
                    val info = RecordVideoInfo(this.mRecodeFile!!.absolutePath, duration, 0, duration, isWin, true, null)
                    this.mRecordVideoInfoList.add(info)
                }
            } else {
                // The clip ends at the file's end and starts 4 s before the first event. Example:
                // duration 120000 and highlightTotalDuration 1200 give a start of 114800.
                val info = RecordVideoInfo(this.mRecodeFile!!.absolutePath, duration, duration - highlightTotalDuration - 4000, duration, isWin, true, null)
                this.mRecordVideoInfoList.add(info)
            }
            // After a win or the game's end, recording is not restarted. Otherwise a new segment
            // starts on the main thread.
            if (!isAdded) {
                isRecord = false
            } else if (!isWin && isRecord) {
                AndroidSchedulers.mainThread().scheduleDirect {
                    startScreenRecord()
                }
            }
            // Cleared so a later short clip cannot borrow from a file recorded before this one.
            mLastRecodeFile = null
        } catch (t: Exception) {
            Log.i(TAG, "解码异常,${t.message}")
            // On failure the segment adds no entry, and recording restarts unless it was a win or
            // the game has ended.
            if (isAdded && !isWin && isRecord) {
                AndroidSchedulers.mainThread().scheduleDirect {
                    startScreenRecord()
                }
            }
        }
    }

    /**
     * 检查录屏视频状态
     */
    private fun ask() {
        // Returns until the 10th tick or a file size of 100 MiB, whichever comes first; a missing
        // file counts as 0 bytes.
        if (++this.askCount < 10 && (this.mRecodeFile?.length() ?: 0L) < 100 * 1024 * 1024) {//未达到分段条件
            return
        }
        // Only one rotated segment is kept: the older one is deleted before the current file takes
        // its place.
        this.mLastRecodeFile?.delete()
        this@ScreenRecordFragment.mLastRecodeFile = this@ScreenRecordFragment.mRecodeFile
        decodeVideo(false, false)
        // Called on the timer's io thread; startScreenRecord replaces the timer that is running
        // this call, so the tick count starts over.
        startScreenRecord()
    }

    /**
     * 屏幕适配
     */
    private fun getScreenSize(metric: DisplayMetrics, zip: Boolean): Point {
        // Encoded video fits a 270x360 box, or 720x1280 when zip is true and the option is
        // nonzero; snapshots always use 720x1280.
        var videoSize = PointF(270F, 360F)
        val imageSize = PointF(720F, 1280F)
        if (mGameRecordOption != 0 && zip) {
            videoSize = imageSize
        }
        val needSize = if (zip) videoSize else imageSize
        val screenWidth = metric.widthPixels
        val screenHeight = metric.heightPixels
        // k is the larger of the two ratios, so the result fits inside the box, and odd sizes are
        // rounded up to even. A 2340x1080 screen with the 720x1280 box gives k = 1.828 and
        // Point(1280, 590).
        if (screenWidth > screenHeight) {
            val widthScale = screenWidth / needSize.y
            val heightScale = screenHeight / needSize.x

            val k = Math.max(widthScale, heightScale)
            var pixelWidth = (screenWidth / k).toInt()
            var pixelHeight = (screenHeight / k).toInt()
            pixelWidth = if ((pixelWidth and 1) == 1) pixelWidth + 1 else pixelWidth
            pixelHeight = if ((pixelHeight and 1) == 1) pixelHeight + 1 else pixelHeight
            return Point(pixelWidth, pixelHeight)
        } else {
            val widthScale = screenWidth / needSize.x
            val heightScale = screenHeight / needSize.y

            val k = Math.max(widthScale, heightScale)
            var pixelWidth = (screenWidth / k).toInt()
            var pixelHeight = (screenHeight / k).toInt()

            pixelWidth = if ((pixelWidth and 1) == 1) pixelWidth + 1 else pixelWidth
            pixelHeight = if ((pixelHeight and 1) == 1) pixelHeight + 1 else pixelHeight
            // This branch returns the height first: a 1080x2340 screen with the 270x360 box gives
            // k = 6.5 and Point(360, 166).
            return Point(pixelHeight, pixelWidth)
        }
    }

    /**
     * The fragment has no view; it only drives recording.
     */
    override fun onCreateView2(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    companion object {
        const val TAG = "ScreenRecordFragment"
        /**
         * Shared by all instances. onGameEnd only checks it for null, so any non-null value lets
         * the end event proceed.
         */
        var isHasGaming: Boolean? = null
    }
}
