/*
 * Records the screen during a game through MediaProjection and turns in-game events into short
 * clips and screenshots, which are shown in a preview fragment when the game ends. Commands arrive
 * as Bundles through doAction and run on the main thread: PREPARE stores the projection result,
 * START opens a projection that mirrors the display both into the encoder surface and into an
 * ImageReader, and highlight, win and end events take a screenshot and schedule decodeVideo after
 * a short delay. decodeVideo measures the recorded file and adds a RecordVideoInfo window to a
 * shared list, then resumes recording on a new file unless the game was won or has ended. A
 * one-minute timer rotates files and keeps the previous one so a clip can reach back across the
 * switch, and zip trims the list before the preview.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.record

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.PointF
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.media.MediaMetadataRetriever
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Surface
import android.view.WindowManager
import ads.impl.base.BasicConfig
import ads.impl.base.PluginResources
import common.R
import ads.impl.base.VirtualWindow
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.GameHighlightTipFragment
import com.dorvarex.lanvivan.gamehelper.ffhelper.ui.VideoPreviewFragment
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.HiidoUtil
import com.lody.virtual.helper.utils.c
import ads.impl.base.FileUtils
import ads.impl.base.Muxer as ScreenRecordUtil
import com.dralavio.ypermission.PermissionManager
import com.dralavio.ypermission.d
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@SuppressLint("NewApi")
class ScreenRecordService {

    /**
     * Command names and Bundle keys read by doActionInner. Callers put one of the CMD_ values
     * under CMD, and PREPARE also carries the projection result under the two KEY_ values.
     */
    companion object {
        const val TAG = "ScreenRecordService"

        const val METHOD_SCREEN_RECORD_CMD = "SCREEN_RECORD_CMD"
        const val CMD = "CMD"
        /** 刚开启录屏，做些准备工作 */
        const val CMD_PREPARE = "CMD_PREPARE"
        /** 准备好录屏环境后，开始录屏 */
        const val CMD_START = "CMD_START"
        const val CMD_STOP = "CMD_STOP"
        /** 游戏内精彩瞬间 */
        const val CMD_ON_GAME_HIGHLIGHT = "CMD_ON_GAME_HIGHLIGHT"
        /** 游戏内胜利 */
        const val CMD_ON_GAME_WIN = "CMD_ON_GAME_WIN"
        /** 游戏内结束 */
        const val CMD_ON_GAME_END = "CMD_ON_GAME_END"


        const val KEY_RESULT_CODE = "KEY_RESULT_CODE"
        const val KEY_RESULT_INTENT = "KEY_RESULT_INTENT"

        /**
         * One lazily built instance per process, so the constructor's directory clearing runs
         * once, on first use.
         */
        val instance: ScreenRecordService by lazy { ScreenRecordService() }

    }

    /**
     * Application context from BasicConfig. It is used for system services and files, so no
     * Activity is held here.
     */
    private val mContext = BasicConfig.getInstance().appContext

    /**
     * Holds both the .mp4 recordings and the .png screenshots. Because the directory is under
     * cacheDir, it needs no storage permission.
     */
    private val saveDir: File by lazy {
        File(mContext.cacheDir, "highlight")
    }
    /**
     * Clip windows collected during one game, guarded by synchronized in decodeVideo and
     * onVideoPreview. decodeVideo runs on the main thread, while onVideoPreview can run on an
     * AsyncTask thread.
     */
    private val mRecordVideoInfoList = ArrayList<RecordVideoInfo>()
    /**
     * Absolute paths of the PNG screenshots saved by saveImage. The list is emptied after each
     * preview.
     */
    private val mRecordImageList = ArrayList<String>()

    /**
     * Read once at construction; the default is 1. A value of 0 selects the low encode size in
     * computeEncodeSize, and any other value selects the high size.
     */
    private val gameRecordOption: Int = MultiProcessSharedPref.getInstance().getInt(
        "GAME_RECORD_OPTION_KEY", 1
    )

    init {
        onCreate()
    }

    /**
     * Empties the highlight directory when the instance is created, so files left from an earlier
     * process are not carried into a new preview.
     */
    fun onCreate() {
        FileUtils.createDir(saveDir)
        FileUtils.clearDir(saveDir)
    }

    /**
     * MediaProjection exists only from Lollipop on, so older devices ignore every command. Work is
     * posted to the main thread so all state changes and Rx subscriptions start from one thread.
     */
    fun doAction(param: Bundle) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        AndroidSchedulers.mainThread().scheduleDirect { doActionInner(param) }
    }

    private fun doActionInner(param: Bundle) {
        when (param.getString(CMD)) {
            CMD_STOP -> stopProjection()
            // START is ignored while already recording, and also unless PREPARE has stored a
            // RESULT_OK code and a non-null intent.
            CMD_START -> if (!isRecord && resultCode == Activity.RESULT_OK && resultIntent != null) {
                startScreenRecord()
            }
            CMD_ON_GAME_END -> {
                onGameEnd()
            }
            CMD_ON_GAME_WIN -> {
                onGameWin()
            }
            CMD_ON_GAME_HIGHLIGHT -> {
                onGameHighlight()
            }
            CMD_PREPARE -> {
                // A missing code defaults to RESULT_OK. A missing intent makes the !! throw, so
                // PREPARE must carry KEY_RESULT_INTENT.
                val resultCode: Int = param.getInt(KEY_RESULT_CODE, Activity.RESULT_OK)
                val resultIntent = param.getParcelable<Intent>(KEY_RESULT_INTENT)!!
                prepare(resultCode, resultIntent)
            }
        }
    }

    /**
     * Tears everything down without producing a clip. stopScreenRecord(false) uses a zero delay,
     * so decodeVideo(false) only stops the projection and releases the recorder.
     */
    fun onDestroy() {
        timerDisposable?.dispose()
        stopDisposable?.dispose()
        stopScreenRecord(false)
        imageReader?.let { reader -> AsyncTask.execute { reader.close() } }
        imageReader = null
    }

    /**
     * Pending delayed decodeVideo call. onVideoPreview polls it until it completes.
     */
    private var stopDisposable: Disposable? = null
    /** 该标志为当精彩瞬间触发时，记录该时间，作为录屏视频的截取起点  */
    private var highlightStartTime: Long = 0L
    /** 是否正在录屏  */
    private var isRecord = false
    /**
     * Projection result saved by prepare and reused by every startScreenRecord, including restarts
     * after each clip and each file rotation.
     */
    private var resultCode = 0
    private var resultIntent: Intent? = null

    /** 录屏    */
    private var mediaProjection: MediaProjection? = null
    private var mediaProjectionManager: MediaProjectionManager? = null
    private var imageReader: ImageReader? = null
    private var screenRecorder: ScreenRecordUtil? = null
    /** 当前录屏文件  */
    private var currentRecordFile: File? = null
    /** 上一个录屏文件  */
    private var lastRecordFile: File? = null
    /** 录屏检测次数  */
    private var recordCheckCount = 0
    /** 录屏时间检测  */
    private var timerDisposable: Disposable? = null

    private fun prepare(resultCode: Int, resultIntent: Intent) {
        this.resultCode = resultCode
        this.resultIntent = resultIntent

        // The boolean returned by d.e for RECORD_AUDIO decides whether the request below is made.
        // The same check later selects the addEncoders argument.
        val permission = d.e(mContext, Manifest.permission.RECORD_AUDIO)
        Logger.info(TAG, "录屏准备，音频权限：$permission")

        // This runs only when there is a current activity to host the request. Both callback
        // overrides only report or log, so recording does not wait for the answer.
        if (!permission) {
            VirtualWindow.currentActivity?.let {
                PermissionManager.a(it, arrayOf(Manifest.permission.RECORD_AUDIO),
                    object : PermissionManager.b() {
                        override fun a() {
                            HiidoUtil.invokeReportMethod("permissionGrant", arrayListOf("microphone"))
                            Logger.info(TAG, "录屏音频权限获得")
                        }

                        override fun a(noPermissionsList: List<PermissionManager.NoPermission>) {
                            super.a(noPermissionsList)
                            Logger.info(TAG, "录屏音频权限拒绝")
                        }
                    })
            }
        }
    }

    /**
     * Builds a fresh recording each time it is called. It stops any earlier projection, opens a
     * new one from the stored result, and writes to a new file named by the current second.
     */
    private fun startScreenRecord() {
        if (mediaProjectionManager == null) {
            mediaProjectionManager =
                    mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager?
        }

        mediaProjection?.stop()
        // The !! operators throw if PREPARE never stored an intent. doActionInner checks this for
        // START, but restarts from decodeVideo and rotateRecordFile rely on an earlier START
        // having passed that check.
        mediaProjection = mediaProjectionManager!!.getMediaProjection(resultCode, resultIntent!!)

        val simpleDateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
        val name = simpleDateFormat.format(Date()) + ".mp4"
        currentRecordFile = File(saveDir, name)
        if (currentRecordFile?.parentFile != null && currentRecordFile?.parentFile?.exists() == false) {
            currentRecordFile?.parentFile?.mkdirs()
        }

        val metrics = DisplayMetrics()
        val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getRealMetrics(metrics)
        var mSurface: Surface? = null

        // The encoder gets the reduced size from computeEncodeSize, while the screenshot display
        // below uses the full real resolution.
        val encodeSize = computeEncodeSize(metrics)

        Logger.error(TAG, "初始化录屏,${currentRecordFile?.absolutePath}")
        screenRecorder =
                ScreenRecordUtil(currentRecordFile!!.absolutePath)
        // The argument depends on the same d.e check used in prepare, which is made again at every
        // start, so a permission granted mid-game takes effect on the next file.
        if (d.e(mContext, Manifest.permission.RECORD_AUDIO)) {
            screenRecorder?.addEncoders(3)
        } else {
            screenRecorder?.addEncoders(1)
        }
        screenRecorder?.prepare(encodeSize.x, encodeSize.y)
        Logger.info(TAG, "录屏准备完成")

        mSurface = screenRecorder?.getSurface()
        // The first virtual display mirrors the screen into the recorder's input surface at the
        // encode size. If the recorder gives no surface, no display is created.
        mSurface?.let {
            mediaProjection?.createVirtualDisplay(
                "Recording Display", encodeSize.x, encodeSize.y,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, it, null, null
            )
        }

        // Two images are buffered, so a screenshot can take the newest frame while an earlier one is still held.
        imageReader?.let { reader -> AsyncTask.execute { reader.close() } }
        // The old reader is closed on a background thread before being replaced. Its virtual
        // display went away when the old projection was stopped above.
        imageReader = ImageReader.newInstance(
            metrics.widthPixels, metrics.heightPixels,
            PixelFormat.RGBA_8888, 2
        )
        imageReader?.surface?.let {
            mediaProjection?.createVirtualDisplay(
                "Recording Display",
                metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, it, null, null
            )
        }

        screenRecorder?.start()

        // Resets the rotation counter and replaces the timer. interval(0, 60 s) ticks at once, so
        // each new file starts its count at 1.
        recordCheckCount = 0
        timerDisposable?.dispose()
        timerDisposable = Observable.interval(0L, 60L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { rotateRecordFile() }
        isRecord = true
        Logger.info(TAG, "开始录屏")
    }

    /**
     * 外部手动停止
     */
    private fun stopProjection() {
        // Stops without a clip and without a preview, and the collected lists are kept. A later
        // START begins a new recording.
        timerDisposable?.dispose()
        stopDisposable?.dispose()
        mediaProjection?.stop()
        mediaProjection = null
        screenRecorder?.release()
        imageReader?.let { reader -> AsyncTask.execute { reader.close() } }
        imageReader = null
        isRecord = false
    }

    /**
     * 瞬间集锦,自动截图
     */
    private fun onGameHighlight() {
        // isDecode true and isWin false give a 1-second delay before the clip is cut, so the
        // moment itself lands in the file.
        saveImage()
        stopScreenRecord(true, false)
    }

    private fun onGameWin() {
        saveImage()
        // A win waits 3 seconds, and decodeVideo then stops the rotation timer and does not
        // restart recording.
        stopScreenRecord(true, true)
    }

    /**
     * Clearing isRecord first keeps a pending decodeVideo from restarting recording. It also makes
     * a second END call a no-op.
     */
    private fun onGameEnd() {
        Logger.info(TAG, "游戏结束，isRecord:$isRecord")
        if (!isRecord) {
            return
        }
        isRecord = false
        saveImage(true)
    }

    /**
     * Screenshot work runs on the AsyncTask executor. When isEnd is true, the preview is started
     * on that same thread after the image is written, so the preview list includes it.
     */
    private fun saveImage(isEnd: Boolean = false) {
        // With no new frame there is no screenshot, but the game's end still ends the recording.
        val image = try { imageReader?.acquireLatestImage() } catch (e: IllegalStateException) { null }
        if (image == null) {
            if (isEnd) AsyncTask.execute { onVideoPreview() }
            return
        }
        val saveImage = Runnable {
            val w = image.width
            val h = image.height
            val planes = image.planes
            val buffer = planes[0].buffer
            //每个像素的间距
            val pixelStride = planes[0].pixelStride
            //总的间距
            val rowStride = planes[0].rowStride
            // Rows may be padded. For example, w = 1080, pixelStride 4 and rowStride 4352 give 32
            // padding bytes, which is 8 extra pixels, so the bitmap is 1088 wide. It is then
            // cropped back to w × h at the line that builds scale.
            val rowPadding = rowStride - pixelStride * w
            val bitmap = Bitmap.createBitmap(
                w + rowPadding / pixelStride, h,
                Bitmap.Config.ARGB_8888
            )
            bitmap.copyPixelsFromBuffer(buffer)

            // Closed right after copying, so the reader can accept the next frame.
            image.close()

            val simpleDateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
            val name = simpleDateFormat.format(Date()) + ".png"
            val imageFile = File(saveDir, name)
            val fos = FileOutputStream(imageFile)

            val metrics = DisplayMetrics()
            val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getRealMetrics(metrics)

            // isCompatible false always selects the 720×1280 target, so screenshots are high-size
            // whatever gameRecordOption says.
            val encodeSize = computeEncodeSize(metrics, false)
            val scale = c.a(Bitmap.createBitmap(bitmap, 0, 0, w, h), encodeSize.x, encodeSize.y)

            // Only highlight and win screenshots get the ic_highlight_die overlay. It is centred
            // horizontally with its top 150 px down. End-of-game screenshots stay plain.
            if (!isEnd) {
                val canvas = Canvas(scale)
                val mDieImage = BitmapFactory.decodeResource(PluginResources.getResources2(), R.drawable.ic_highlight_die)
                val mDieScale = c.a(mDieImage, 100, 116)
                canvas.drawBitmap(
                    mDieScale,
                    (scale.width - mDieScale.width) / 2.toFloat(), 150.toFloat(),
                    Paint()
                )
                canvas.save()
            }
            // PNG is lossless, so the quality value 100 has no effect on the output.
            scale.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            mRecordImageList.add(imageFile.absolutePath)
        }
        AsyncTask.execute(Runnable {
            saveImage.run()
            if (isEnd) onVideoPreview()
        })
    }

    /**
     * Ends the session for preview. It stops the rotation timer, waits for a pending clip,
     * releases the recorder, and hands the lists to the preview.
     */
    private fun onVideoPreview() {
        Logger.info(TAG, "准备视频预览")
        timerDisposable?.dispose()
        // A clip still waiting out its second after a highlight (3 s after a win) is cut first,
        // so the preview holds it.
        while (stopDisposable?.isDisposed == false) Thread.sleep(50)
        // The projection and recorder are released again here in case no delayed decodeVideo was
        // pending to do it.
        mediaProjection?.stop()
        mediaProjection = null
        screenRecorder?.release()

        // The lock keeps decodeVideo from adding while zip trims and the lists are passed on.
        // Clearing both lists afterwards makes the next game start empty.
        synchronized(mRecordVideoInfoList) {
            zip()

            VirtualWindow.currentActivity?.let {
                val fragmentManager = it.fragmentManager
                // Only this fragment's arguments are used; they are attached to a
                // GameHighlightTipFragment added over the current activity's content view.
                val videoPreviewFragment = VideoPreviewFragment.newInstance(mRecordVideoInfoList, mRecordImageList)
                fragmentManager.beginTransaction()
                    .add(android.R.id.content, GameHighlightTipFragment().apply {
                        arguments = videoPreviewFragment.arguments
                    }, "GameHighlightTipFragment").commitAllowingStateLoss()
            }
            Logger.info(
                TAG, "视频预览成功," +
                        "mRecordVideoInfoList:${mRecordVideoInfoList.size}," +
                        "mRecordImageList:${mRecordImageList.size}"
            )
            mRecordVideoInfoList.clear()
            mRecordImageList.clear()
        }
    }

    /**
     * Schedules decodeVideo after a delay: 3 s for a win, 1 s for a highlight, and 0 when isDecode
     * is false. A new call disposes the pending one, so back-to-back triggers restart the wait.
     * Nothing happens when not recording.
     */
    private fun stopScreenRecord(isDecode: Boolean = true, isWin: Boolean = false) {
        Logger.info(TAG, "停止录屏,isDecode:$isDecode,isRecord:$isRecord")
        if (isRecord) {
            // Only the first trigger since the last decode sets the time, so repeated triggers
            // measure from the earliest. decodeVideo resets it to 0.
            if (highlightStartTime == 0L) {
                highlightStartTime = System.currentTimeMillis()
            }
            stopDisposable?.dispose()
            val delay = if (isDecode) {
                if (isWin) 3L else 1L
            } else 0L
            stopDisposable = Observable.just(isDecode)
                .delay(delay, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { decodeVideo(it, isWin) }
        }
    }

    /**
     * 视频合并
     */
    private fun zip(isZip: Boolean = true) {
        // Links each entry to the following one when it has no link yet and the following entry
        // spans under 5000 ms, or 7000 ms for a win. Pairs built by decodeVideo are already
        // linked.
        if (isZip) {
            // 子视频连接
            for (i in 0 until mRecordVideoInfoList.size - 1) {
                val current = mRecordVideoInfoList[i]
                val next = mRecordVideoInfoList[i + 1]
                if (current.nextRecordVideoInfo == null
                    && next.endPosition - next.startPosition < if (next.isWin) 7000 else 5000
                ) {
                    current.nextRecordVideoInfo = next
                }
            }
        }

        // Counts entries without a link, notes whether any is a win, and sums all spans in
        // milliseconds.
        var mAloneCount = 0
        var mIsWin = false
        var mTotalTime = 0L
        mRecordVideoInfoList.forEach {
            if (it.nextRecordVideoInfo == null) {
                mAloneCount++
            }
            if (it.isWin) {
                mIsWin = true
            }
            mTotalTime += it.endPosition - it.startPosition
        }

        // Nothing is removed while there are at most two unlinked entries in a winning game, or at
        // most one otherwise.
        if (mIsWin) {
            if (mAloneCount <= 2) {
                return
            }
        } else {
            if (mAloneCount <= 1) {
                return
            }
        }

        // Nothing is removed while the total span is under 57000 ms.
        if (mTotalTime < 57000) {
            return
        }

        // Starts with entry 0 and scans the first mAloneCount entries for a shorter non-win entry
        // that has a link. That entry is removed, and zip runs again. For example, twelve unlinked
        // 5000 ms entries (60000 ms) lose entry 0, leaving 55000 ms, and the next pass stops.
        var index = 0
        val videoInfo = mRecordVideoInfoList[0]
        var time: Long = videoInfo.endPosition - videoInfo.startPosition
        for (i in 0 until mAloneCount) {
            val tempInfo = mRecordVideoInfoList[i]
            val duration = tempInfo.endPosition - tempInfo.startPosition
            if (duration < time
                && tempInfo.nextRecordVideoInfo != null
                && !tempInfo.isWin
            ) {
                index = i
                time = duration
            }
        }
        mRecordVideoInfoList.removeAt(index)
        if (mIsWin) {
            if (mAloneCount > 2) {
                zip()
            }
        } else {
            if (mAloneCount > 1) {
                zip()
            }
        }
    }

    /**
     * Finishes a clip. It stops the projection and releases the recorder, so the file is
     * finalised. When isDecode is set, it reads the file's duration and adds a window ending at
     * the trigger. With isDecode false it only stops, which is how rotation and onDestroy use it.
     */
    private fun decodeVideo(isDecode: Boolean, isWin: Boolean = false) {
        Logger.info(TAG, "开始解码,isDecode:$isDecode,isWin:$isWin")
        if (isWin) timerDisposable?.dispose()
        try {
            mediaProjection?.stop()
            mediaProjection = null
            screenRecorder?.release()
            if (isDecode) {
                val retriever = MediaMetadataRetriever()
                // METADATA_KEY_DURATION is in milliseconds. If setDataSource fails or the value is
                // null, the exception goes to the catch below.
                val currentTime = try {
                    retriever.setDataSource(currentRecordFile?.absolutePath)
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
                } finally {
                    retriever.release()
                }
                Logger.info(TAG, "视频解码 路径:${currentRecordFile?.absolutePath}，时长：$currentTime")

                val startTime = highlightStartTime
                // useTime is the time from the first trigger to now, which roughly equals the 1 s
                // or 3 s delay.
                val useTime = System.currentTimeMillis() - startTime
                highlightStartTime = 0

                val totalTime = if (isWin) 7000L else 5000L

                // When the current file is shorter than the wanted 5000 ms (7000 ms for a win),
                // the rest is taken from the end of the previous file, if it still exists.
                if (currentTime < totalTime) {
                    if (lastRecordFile != null && lastRecordFile!!.exists()) {
                        Logger.info(TAG, "上一个文件路径：${lastRecordFile?.absolutePath}")

                        val retriever2 = MediaMetadataRetriever()
                        val prevTime = try {
                            retriever2.setDataSource(lastRecordFile?.absolutePath)
                            retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
                        } finally {
                            retriever2.release()
                        }

                        // With totalTime 5000, currentTime 2000 and prevTime 60000, the previous
                        // file contributes 57000–60000. That 3000 ms plus the current 2000 ms
                        // gives 5000 ms.
                        val lastStartTime = prevTime - (totalTime - currentTime)
                        val currentLastTime = currentTime
                        val lastEndTime = prevTime

                        // The previous file's entry comes first and points to the current file's
                        // entry, so zip's linking pass treats them as one joined clip.
                        val lastRecordVideoInfo = RecordVideoInfo(
                            currentRecordFile!!.absolutePath, currentLastTime, 0, currentLastTime, isWin, true, null
                        )
                        val currentRecordVideoInfo = RecordVideoInfo(
                            lastRecordFile!!.absolutePath, lastEndTime, lastStartTime, lastEndTime, isWin, true, lastRecordVideoInfo
                        )

                        synchronized(mRecordVideoInfoList) {
                            mRecordVideoInfoList.add(currentRecordVideoInfo)
                            mRecordVideoInfoList.add(lastRecordVideoInfo)
                        }
                    } else {
                        val lastRecordVideoInfo = RecordVideoInfo(
                            currentRecordFile!!.absolutePath, currentTime, 0, currentTime, isWin, true, null
                        )
                        synchronized(mRecordVideoInfoList) { mRecordVideoInfoList.add(lastRecordVideoInfo) }
                    }
                } else {
                    // For example, currentTime 30000 and useTime 1000 give a start of 25000, so
                    // the clip covers 4 s before the trigger through the end of the file.
                    val lastRecordVideoInfo = RecordVideoInfo(
                        currentRecordFile!!.absolutePath, currentTime, currentTime - useTime - 4000L, currentTime, isWin, true, null
                    )
                    synchronized(mRecordVideoInfoList) { mRecordVideoInfoList.add(lastRecordVideoInfo) }
                }

                // A win or the game's end ends recording; any other clip resumes on a new file.
                if (!isWin && isRecord) {
                    //重新启动录屏
                    AndroidSchedulers.mainThread().scheduleDirect { startScreenRecord() }
                }
                // The previous file is used for at most one clip. After it, a clip can only reach
                // back into a file kept by a later rotation.
                lastRecordFile = null
            }
        } catch (e: Exception) {
            Logger.info(TAG, "解码异常," + e.message)
            // On failure, recording resumes under the same rule as success, so one bad file does
            // not end recording mid-game.
            if (!isWin && isRecord) {
                //启动录屏
                AndroidSchedulers.mainThread().scheduleDirect { startScreenRecord() }
            }
        }
    }

    /**
     * 定时检测，满足条件时录制新文件，只保留两个文件，一个当前的即将截列的文件，一个保存等待拼接
     */
    private fun rotateRecordFile() {
        // This runs on each timer tick. It returns early until the 10th tick, unless the file
        // reaches 104857600 bytes first. Because the first tick comes at once, rotation happens
        // about 540 s after a start.
        recordCheckCount++
        // 当文件达到100MB 或者检测次数达到10次
        if (recordCheckCount < 10) {
            if ((currentRecordFile?.length() ?: 0L) < 100 * 1024 * 1024) return
        }
        // The older file is deleted and the current one becomes lastRecordFile. decodeVideo(false)
        // then stops this recording, and startScreenRecord begins the next one, which also resets
        // the count and timer.
        lastRecordFile?.delete()
        lastRecordFile = currentRecordFile
        decodeVideo(false)
        startScreenRecord()
    }

    /**
     * Scales the real display to fit inside the target size, portrait 720×1280 or 270×360, keeping
     * the aspect ratio. Each dimension is kept even, because many video encoders reject odd frame
     * sizes.
     */
    private fun computeEncodeSize(metrics: DisplayMetrics, isCompatible: Boolean = true): Point {
        //锁定两种分辨率
        var sizeLow = PointF(270f, 360f)
        var sizeHeight = PointF(720f, 1280f)
        val size = if (gameRecordOption != 0 || !isCompatible) {
            sizeHeight
        } else {
            sizeLow
        }

        val width = metrics.widthPixels
        val height = metrics.heightPixels
        var encodeWidth: Int
        var encodeHeight: Int
        // Landscape example with the high size: 2400×1080 gives 2400/1280 = 1.875 and 1080/720 =
        // 1.5. The larger factor, 1.875, is used, which gives 1280×576.
        if (width > height) {
            //横屏
            val minScaleX = width / size.y
            val minScaleY = height / size.x
            val minScale = if (minScaleX > minScaleY) {
                minScaleX
            } else {
                minScaleY
            }
            encodeWidth = (width / minScale).toInt()
            encodeHeight = (height / minScale).toInt()
            // An odd result is raised by one, so 575 would become 576.
            if (encodeWidth and 1 == 1) {
                encodeWidth += 1
            }
            if (encodeHeight and 1 == 1) {
                encodeHeight += 1
            }
        } else {
            //竖屏
            val minScaleX = width / size.x
            val minScaleY = height / size.y
            val minScale = if (minScaleX > minScaleY) {
                minScaleX
            } else {
                minScaleY
            }
            encodeWidth = (width / minScale).toInt()
            encodeHeight = (height / minScale).toInt()
            if (encodeWidth and 1 == 1) {
                encodeWidth += 1
            }
            if (encodeHeight and 1 == 1) {
                encodeHeight += 1
            }
        }
        return if (width > height) Point(encodeWidth, encodeHeight) else Point(
            encodeHeight,
            encodeWidth
        )
    }
}
