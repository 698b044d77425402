/*
 * Shows a paged preview of recorded highlight clips and screenshots, lets the user save or share
 * the current page, and plays looping background music from an app asset. onCreate unpacks the
 * arguments built by newInstance into mPreViewDataList: at most one video entry holding every
 * clip, placed first, then one entry per image. A ViewPager of VideoPreviewItemFragment pages
 * shows them, and mPosition tracks the current page. Saving a video joins the clips, an end clip
 * and a watermark into a cache file with VideoClipper, mixes in the background track and writes
 * the result under DCIM; images get a watermark on a small thread pool. mSavedList and isSaving
 * gate saving, sharing, paging and closing, while RxBus events drive the music and closing.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import android.Manifest
import android.app.Fragment
import android.app.FragmentManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.support.v4.util.SparseArrayCompat
import android.support.v4.view.ViewPager
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.DpUtils
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MediaPauseEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MediaStartEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MediaStopEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.MediaSystemPauseEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.record.MediaScanner
import com.dorvarex.lanvivan.gamehelper.ffhelper.record.RecordVideoInfo
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.AssetCopier
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.FFSpUtil
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.HiidoUtil
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.ScreenUtil
import com.dorvarex.lanvivan.gamehelper.ffhelper.util.VideoUtil
import com.dorvarex.lanvivan.gamehelper.ffhelper.widget.FragmentStatePagerAdapter
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity
import com.dralavio.screenrecord.media.VideoClipper
import com.dralavio.screenrecord.media.WaterMarkInfo
import com.dralavio.ypermission.PermissionManager
import ads.impl.base.BaseVirtualFragment
import shared.BitmapUtils
import ads.impl.base.FileUtils
import ads.impl.base.MethodInvoker
import ads.impl.base.Md5Utils
import shared.R
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min
import tv.athena.widget.viewpager.FixedTouchViewPager

/**
 * 高光预览界面
 */
open class VideoPreviewFragment: BaseVirtualFragment() {

    /**
     * Bound in initView; because they are lateinit, touching any of them before onViewCreated
     * throws.
     */
    private lateinit var mSavingView: TextView
    private lateinit var mSaveView: TextView
    private lateinit var mShareView: TextView
    private lateinit var mSavingProgress: ProgressBar
    private lateinit var mViewPager: FixedTouchViewPager
    /**
     * Set inside the permission callback bodies and cleared only by the delayed block in
     * saveFinish; while true, save, share and close clicks do nothing and the arrows do not change
     * page.
     */
    private var isSaving: Boolean = false
    /**
     * Loaded from hostResources in onCreate; the save button switches between these two drawables
     * depending on whether the current page is in mSavedList.
     */
    private lateinit var saveSuccessDrawable: Drawable
    private lateinit var saveDrawable: Drawable
    private var saveDrawablePadding: Int = 0
    /**
     * Background music player, prepared in onCreate but not started; MediaStartEvent starts it and
     * closeSelf releases it.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set when MediaStopEvent stops the player or when the page changes; the next MediaStartEvent
     * then calls prepare before start and clears it.
     */
    private var bgStop = false
    /**
     * Read from the "ff_special_screen_compatible_switch" argument and defaults to 0 when the key
     * is absent.
     */
    private var specialScreenCompatibleSwitchState = 0
    private lateinit var ffSpUtil: FFSpUtil

    companion object {

        const val TAG = "VideoPreviewFragment"

        private const val KEY_VIDEO_DATA = "KEY_VIDEO_DATA"

        private const val KEY_IMAGE_DATA = "KEY_IMAGE_DATA"

        /**
         * Compared by isFileValid against the copied background track; on a mismatch the asset is
         * copied again.
         */
        private const val BACK_MUSIC_FILE_MD5 = "79F40B9AB96EB5AB680889EC254A0741"

        private const val END_FILE_MD5 = "07DC1AAB00EDD720EE3C944FC9423E1F"

        private const val WATERMARK_FILE_MD5 = "453380C701A913017023C6F783ED3EE4"

        private const val SAFE_DISTANCE_TV_DEFAULT_TEXT = "0m"

        /**
         * Packs every clip into a single TypeVideo PreViewData and turns each image path into its
         * own TypeImg entry. An empty list adds no bundle key. For example, 3 clips and 2 images
         * give 3 pages: one video page followed by two image pages. If both lists are empty, the
         * preview list is empty.
         */
        fun newInstance(videoList: List<RecordVideoInfo>, imgList: List<String>): VideoPreviewFragment {
            val fragment = VideoPreviewFragment()
            val bundle = Bundle()
            if(videoList.isNotEmpty()) {
                val infoList = arrayListOf<RecordVideoInfo>()
                infoList.addAll(videoList)
                bundle.putParcelable(KEY_VIDEO_DATA, VideoPreviewItemFragment.PreViewData(VideoPreviewItemFragment.PreviewDataType.TypeVideo, infoList, null, null))
            }
            if(imgList.isNotEmpty()) {
                val dataList = arrayListOf<VideoPreviewItemFragment.PreViewData>()
                for(img in imgList) {
                    dataList.add(VideoPreviewItemFragment.PreViewData(VideoPreviewItemFragment.PreviewDataType.TypeImg, null, img, null))
                }
                bundle.putParcelableArrayList(KEY_IMAGE_DATA, dataList)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Index into mPreViewDataList for the page being shown; the arrow clicks and onPageSelected
     * change it, and every save, share and report reads it.
     */
    private var mPosition = 0
    private var mAdapter: VideoPreviewFragment.PreviewItemViewPagerAdapter? = null

    /**
     * 游戏录制设置
     */
    private val mGameRecordOption = MultiProcessSharedPref.getInstance().getInt("GAME_RECORD_OPTION_KEY", 1)

    /**
     * Length in milliseconds of the most recently saved video, read back from the file's metadata
     * in videoFinish, and sent as the "duration" extra when a saved page is shared.
     */
    private var duration = 0L

    /**
     * Created on first use by saveImage and the report methods with two threads, and shut down in
     * onDestroy.
     */
    private var mExecutors: ExecutorService? = null

    /**
     * Last percentage shown by onSaveProgress; when clipping completes, the simulated progress
     * continues from this value.
     */
    private var mLastPercent = 0

    /**
     * Stops the showDummyProcess chain. onComplete clears it before the chain starts, and the end
     * of mixing or onSaveError sets it again.
     */
    private var mIsStopDummyProcess = false

    /**
     * Page data in page order, with the video entry first when there is one; the adapter shares
     * this list.
     */
    private val mPreViewDataList = arrayListOf<VideoPreviewItemFragment.PreViewData>()

    /**
     * Maps a page index to its PreViewData once that page has been saved. A key present here means
     * save only replays the success state and share uses the stored savePath.
     */
    private val mSavedList = SparseArrayCompat<VideoPreviewItemFragment.PreViewData>()

    /**
     * Cached copy of the shared preference, so setSaveMomentFlag writes the preference at most
     * once per fragment.
     */
    private var haveUsedRecord = MultiProcessSharedPref.getInstance().getBoolean("have_used_record", false)

    /**
     * Unpacks the arguments, loads drawables and prepares the music synchronously. openFd throws
     * if the asset is missing or cannot be opened as a file descriptor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        bundle?.let {
            specialScreenCompatibleSwitchState =
                it.getInt("ff_special_screen_compatible_switch", 0)
            val videoData: VideoPreviewItemFragment.PreViewData? = it.getParcelable(KEY_VIDEO_DATA)
            val imgData: ArrayList<VideoPreviewItemFragment.PreViewData>? = it.getParcelableArrayList(KEY_IMAGE_DATA)
            videoData?.let {
                data -> mPreViewDataList.add(data)
            }
            imgData?.let {
                data -> mPreViewDataList.addAll(data)
            }
        }
        ffSpUtil = FFSpUtil.getInstance(context)
        saveSuccessDrawable = hostResources.getDrawable(R.drawable.video_save_success)
        saveDrawable = hostResources.getDrawable(R.drawable.video_view_save)
        saveDrawablePadding = hostResources.getDimensionPixelSize(R.dimen.fd_ff_save_bt_drawable_padding)
        // The steps run in a fixed order: set the stream type and data source before prepare. The
        // asset descriptor can be closed as soon as setDataSource returns, because MediaPlayer
        // keeps its own reference.
        mediaPlayer = MediaPlayer()
        mediaPlayer?.let {
            val afd:AssetFileDescriptor = hostResources.assets.openFd("highlight_back.mp4")
            it.reset()
            it.setAudioStreamType(AudioManager.STREAM_MUSIC)
            it.setDataSource(
                afd.fileDescriptor,
                afd.startOffset,
                afd.length
            )
            afd.close()
            it.isLooping = true
            it.prepare()
        }
    }

    override fun onCreateView2(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout comes from host resources; use closes the XmlResourceParser after inflation.
        return hostResources.getLayout(R.layout.fragment_fd_ff_video_preview).use {
            inflater?.inflate(it, container, false)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because initLayout, initViewPager and initDataObserver all use
        // the views it binds.
        initView()
        initLayout()
        initViewPager()
        initDataObserver()
        reportPreviewShow()
    }

    /**
     * Text and drawables come from hostResources. setBounds is needed because
     * setCompoundDrawablesRelative draws with a drawable's existing bounds. The left arrow starts
     * hidden because the first page is 0, and the right arrow is hidden when there are 0 or 1
     * pages.
     */
    private fun initView() {
        val view = getView()!!
        mSavingView = view.findViewById(R.id.fragment_video_view_tv_saving)
        mSaveView = view.findViewById(R.id.fragment_video_view_tv_save)
        mShareView = view.findViewById(R.id.fragment_video_view_tv_share)
        mSavingProgress = view.findViewById(R.id.fragment_video_view_pb_saving)
        mViewPager = view.findViewById(R.id.fragment_video_view_vp)
        view.findViewById<ImageView>(R.id.fragment_video_view_iv_left).setImageDrawable(hostResources.getDrawable(R.drawable.video_view_left))
        view.findViewById<ImageView>(R.id.fragment_video_view_iv_right).setImageDrawable(hostResources.getDrawable(R.drawable.video_view_right))
        view.findViewById<ImageView>(R.id.fragment_video_view_iv_close).setImageDrawable(hostResources.getDrawable(R.drawable.vide_view_close))
        mSaveView.text = hostResources.getText(R.string.save)
        mShareView.text = hostResources.getText(R.string.share)
        view.findViewById<TextView>(R.id.fragment_video_view_tv_title).text = hostResources.getText(R.string.video_preview_title)
        saveDrawable.setBounds(0, 0, saveDrawable.minimumWidth, saveDrawable.minimumHeight)
        mSaveView.setCompoundDrawablesRelative(saveDrawable, null, null, null)
        val shareDrawable = hostResources.getDrawable(R.drawable.video_view_share)
        shareDrawable.setBounds(0, 0, shareDrawable.minimumWidth, shareDrawable.minimumHeight)
        mShareView.setCompoundDrawablesRelative(shareDrawable, null, null, null)
        mSavingProgress.progressDrawable = hostResources.getDrawable(R.drawable.jz_bottom_progress)
        view.findViewById<ImageView>(R.id.fragment_video_view_iv_left).visibility = View.GONE
        if(mPreViewDataList.size <= 1) {
            view.findViewById<ImageView>(R.id.fragment_video_view_iv_right).visibility = View.GONE
        }
        updatePageIndex()
    }

    private fun updatePageIndex() {
        // For example, position 0 of 3 pages shows "1/3".
        getView()!!.findViewById<TextView>(R.id.fragment_video_view_tv_page).text = "${(mPosition + 1)}/${mPreViewDataList.size}"
    }

    private fun initDataObserver() {
        val view = getView()!!
        // The arrows pause playback even while a save is running. The pre-decrement updates
        // mPosition before setCurrentItem, so onPageSelected sees no change and does not pause
        // again or set bgStop.
        view.findViewById<ImageView>(R.id.fragment_video_view_iv_left).setOnClickListener {
            playPause()
            if(!isSaving) {
                if(mPosition > 0) {
                    mViewPager.setCurrentItem(--mPosition, true)
                }
            }
        }
        view.findViewById<ImageView>(R.id.fragment_video_view_iv_right).setOnClickListener {
            playPause()
            if(!isSaving) {
                if(mPosition < mPreViewDataList.size  - 1) {
                    mViewPager.setCurrentItem(++mPosition, true)
                }
            }
        }
        // An already saved page only replays the 100% and success display. Otherwise the save is
        // reported and a PermissionManager call is made whose callback body starts the save.
        mSaveView.setOnClickListener {
            if(isSaving)    return@setOnClickListener
            if(mSavedList.containsKey(mPosition)) { //已保存
                onSaveProgress(100)
                onSaveSuccess()
            }else {
                reportVideoSave()
                // The data is captured when the click happens, so the callback body saves the page
                // that was shown at the time of the click.
                val data = mPreViewDataList[mPosition]
                PermissionManager.a(this@VideoPreviewFragment, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object: PermissionManager.b(){
                    override fun a() {
                        isSaving = true
                        if(data.type == VideoPreviewItemFragment.PreviewDataType.TypeVideo) {
                            // The list is copied because saveVideo appends the end clip; without
                            // the copy, every save would add another end clip to the page's own
                            // list.
                            saveVideo(ArrayList(data.videoList!!))
                        }else {
                            saveImage(data.imgPath!!)
                        }
                    }
                })
            }
        }
        // For a saved page, MomentShareActivity is started directly with the stored path. Type is
        // 1 for video and 2 for an image, and quality is "270p" only when mGameRecordOption is 0.
        // Otherwise the page is saved first with isShare set, and sharing follows the save.
        mShareView.setOnClickListener {
            if(isSaving)    return@setOnClickListener
            reportVideoShare()
            if(mSavedList.containsKey(mPosition)) {
                val shareIntent = Intent()
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                shareIntent.component = ComponentName("com.dorvarex.lanvivan.ff",
                    "com.dorvarex.lanvivan.moments.ui.MomentShareActivity")
                val data = mSavedList.get(mPosition)
                shareIntent.putExtra("path", data?.savePath!!)
                shareIntent.putExtra("type", if(mPreViewDataList[mPosition].type == VideoPreviewItemFragment.PreviewDataType.TypeVideo)  1 else 2)
                shareIntent.putExtra("quality", if(mGameRecordOption == 0) "270p" else "720p")
                shareIntent.putExtra("duration", duration)
                context.startActivity(shareIntent)
            }else {
                val data = mPreViewDataList[mPosition]
                PermissionManager.a(this@VideoPreviewFragment, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), object: PermissionManager.b(){
                    override fun a() {
                        isSaving = true
                        if(data.type == VideoPreviewItemFragment.PreviewDataType.TypeVideo) {
                            saveVideo(ArrayList(data.videoList!!), true)
                        }else {
                            saveImage(data.imgPath!!, true)
                        }
                    }
                })
            }
        }
        // Close does not remove this fragment. It adds a CloseFragment over android.R.id.content,
        // and the fragment is removed only when a ClosePreviewEvent arrives.
        view.findViewById<ImageView>(R.id.fragment_video_view_iv_close).setOnClickListener {
            if(!isSaving) {
                fragmentManager
                    .beginTransaction()
                    .add(android.R.id.content, CloseFragment.newInstance(), CloseFragment.TAG)
                    .commitAllowingStateLoss()
            }
        }

        registerRxEvent(RxBus.getDefault(), ClosePreviewEvent::class.java) {
            closeSelf()
        }

        registerRxEvent(RxBus.getDefault(), VideoPlayClick::class.java) {
            reportPlayClick()
        }

        // After a stop, MediaPlayer must be prepared again before start. Errors from prepare are
        // swallowed, and start is still attempted.
        registerRxEvent(RxBus.getDefault(), MediaStartEvent::class.java) {
            mediaPlayer?.let {
                if(bgStop) {
                    try {
                        it.prepare()
                    }catch (t: Throwable) {

                    }
                    it.start()
                    bgStop = false
                }else if(!it.isPlaying) {
                    it.start()
                }
            }
        }
        registerRxEvent(RxBus.getDefault(), MediaPauseEvent::class.java) {
            mediaPlayer?.let {
                if(it.isPlaying){
                    it.pause()
                }
            }
        }

        // bgStop makes the next MediaStartEvent re-prepare the stopped player.
        registerRxEvent(RxBus.getDefault(), MediaStopEvent::class.java) {
            mediaPlayer?.let {
                it.stop()
                bgStop = true
            }
        }
    }

    /**
     * Releases the current page's player, removes this fragment, sends the close and unsaved-count
     * reports, then releases the music player without clearing the mediaPlayer field.
     */
    private fun closeSelf() {
        releaseCurrentMediaPlayer()
        fragmentManager?.beginTransaction()?.remove(this@VideoPreviewFragment)?.commitAllowingStateLoss()
        reportPreviewClose()
        reportUnSaveVideo()
        mediaPlayer?.release()
    }

    private fun releaseCurrentMediaPlayer() {
        // Asks the adapter for the item at mPosition and casts it; the cast throws if the adapter
        // is null or returns another type.
        val data = mAdapter?.instantiateItem(mViewPager, mPosition)
        (data as VideoPreviewItemFragment).releaseMediaPlayer()
    }

    /**
     * Hides the save and share buttons and shows the progress bar and its text. The text colour
     * and drawables are reset only when the text first becomes visible, which removes the success
     * styling from an earlier save. For example, 42 shows the "saving" string followed by "42%".
     */
    private fun onSaveProgress(progress: Int) {
        mLastPercent = progress
        if(mSaveView.visibility == View.VISIBLE) {
            mSaveView.visibility = View.GONE
        }
        if(mShareView.visibility == View.VISIBLE) {
            mShareView.visibility = View.GONE
        }
        if(mSavingProgress.visibility != View.VISIBLE) {
            mSavingProgress.visibility = View.VISIBLE
        }
        if(mSavingView.visibility != View.VISIBLE) {
            mSavingView.visibility = View.VISIBLE
            mSavingView.setTextColor(Color.WHITE)
            mSavingView.setCompoundDrawablesRelative(null, null, null, null)
        }
        mSavingProgress.progress = progress
        mSavingView.text = "${hostResources.getString(R.string.saving)}${progress}%"
    }

    /**
     * Marks the save button as saved and disables it. saveFinish then restores the button row
     * after one second, and the "have_used_record" flag is set.
     */
    private fun onSaveSuccess() {
        mSavingView.setTextColor(Color.parseColor("#FFB01C"))
        mSavingView.text = hostResources.getString(R.string.saved)
        saveSuccessDrawable.setBounds(0, 0, saveSuccessDrawable.minimumWidth, saveSuccessDrawable.minimumHeight)
        mSavingView.setCompoundDrawablesRelative(null, null,  saveSuccessDrawable, null)
        mSaveView.isEnabled = false
        mSaveView.text = hostResources.getText(R.string.saved)
        mSaveView.setTextColor(Color.parseColor("#FFB01C"))
        mSaveView.setCompoundDrawablesRelative(saveSuccessDrawable, null, null, null)
        mSaveView.compoundDrawablePadding = saveDrawablePadding
        saveFinish()
        setSaveMomentFlag()
    }

    private fun onSaveError() {
        // A failure during mixing also ends the simulated progress.
        mIsStopDummyProcess = true
        // The error text stays visible for one second before saveFinish restores the buttons.
        mSavingView.text = hostResources.getString(R.string.save_error)
        saveFinish()
    }

    /**
     * After 1000 ms, hides the progress, shows the save and share buttons, clears isSaving and
     * allows paging again. The posted block runs even if another save has started in the meantime.
     */
    private fun saveFinish() {
        mSavingView.postDelayed({
            mSavingView.visibility = View.GONE
            mSavingProgress.visibility = View.GONE
            mSaveView.visibility = View.VISIBLE
            mShareView.visibility = View.VISIBLE
            isSaving = false
            mViewPager.setCanScroll(true)
        }, 1000)
    }

    /**
     * The same timestamp names both the temp file and the DCIM output. The clipper's progress is
     * halved to fill 0–50. After clipping completes, simulated progress climbs toward 99 until
     * mixing finishes, and then 100 is shown.
     */
    private fun saveVideo(videoList: ArrayList<RecordVideoInfo>, isShare:Boolean = false) {
        onSaveProgress(0)
        // Paging stays disabled until saveFinish, so mPosition does not change while videoFinish
        // uses it.
        mViewPager.setCanScroll(false)
        val date = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(Date())
        val tempDir = File(context.cacheDir, "highlight/temp")
        val tempVideoPath = File(tempDir, "$date.mp4")
        // If the cache directory cannot be created, the save ends as an error before the clipper
        // is set up.
        if(!FileUtils.ensureDir(tempVideoPath.parentFile)) {
            onSaveError()
            return
        }
        val tempPath = tempVideoPath.absolutePath

        Logger.info(TAG, "游戏结束，合成临时视频:$tempPath")

        val clip = VideoClipper(hostResources)
        clip.setOutputPath(tempPath)
        clip.setCallback(object: VideoClipper.ClipCallback {
            override fun onError(e: Throwable?) {
                // The callbacks post to mSavingView because the UI work must run on the main
                // thread.
                mSavingView.post{
                    onSaveError()
                }
            }

            override fun onProgress(progress: Int) {
                // For example, a clipper progress of 80 is shown as 40%.
                val finalProgress = progress / 2
                Log.i(TAG, "视频合成：$finalProgress%")
                mSavingView.post{
                    onSaveProgress(finalProgress)
                }
            }

            // Mixing and the file copies run inside this callback. Simulated progress is started
            // first so the bar keeps moving during that work.
            override fun onComplete() {
                mIsStopDummyProcess = false
                showDummyProcess(mLastPercent)

                // The background track is copied from assets into the temp directory only when the
                // file is missing or its MD5 does not match BACK_MUSIC_FILE_MD5.
                val back = File(tempDir, "highlight_back.mp4")
                if(!FileUtils.ensureDir(back.parentFile)) {
                    mSavingView.post { onSaveError() }
                    return
                }
                if(!isFileValid(back, BACK_MUSIC_FILE_MD5)) {
                    AssetCopier.copyAssetToFile("highlight_back.mp4", back.absolutePath)
                }

                // The final file goes to DCIM/LanviVan/<timestamp>.mp4.
                val outputPath = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "/LanviVan/$date.mp4")
                if(!FileUtils.ensureDir(outputPath.parentFile)) {
                    mSavingView.post { onSaveError() }
                    return
                }

                // The value from clip.getEnabledDuration() is divided by 1,000,000 before it is handed to the
                // mixer.
                try{
                    //无缝混音
                    VideoUtil.mixAudio(tempPath, back.absolutePath, clip.getEnabledDuration()/1000/1000,
                        outputPath.absolutePath)
                }catch (throwable: Throwable) {
                    // If mixing throws, the unmixed clip is copied instead, so a file still exists
                    // at the output path.
                    FileUtils.copyFile(tempPath, outputPath.absolutePath)
                }
                // The stop flag and the 100% display are posted together, so no pending simulated
                // step can overwrite the 100%.
                mSavingView.post{
                    mIsStopDummyProcess = true
                    onSaveProgress(100)
                }
                // Called directly from the callback, not posted; videoFinish updates mSavedList
                // and the page's savePath from this thread.
                videoFinish(outputPath, isShare)
            }
        })
        // The end clip is always appended last, from 0 up to VideoClipper.UNKNOWN_DURATION.
        videoList.add(RecordVideoInfo("assets://highlight_end.mp4", 0L, 0L, VideoClipper.UNKNOWN_DURATION, false, false, null))
        // Parallel arrays where index i describes clip i, with the appended end clip last.
        val videoPathArr = arrayOfNulls<String>(videoList.size)
        val startTimeArr = LongArray(videoList.size)
        val endTimeArr = LongArray(videoList.size)
        val hasWaterMarkArr = BooleanArray(videoList.size)
        var i = 0
        for(info in videoList) {
            videoPathArr[i] = info.path
            startTimeArr[i] = info.startPosition
            endTimeArr[i] = info.endPosition
            hasWaterMarkArr[i] = info.hasWatermark
            i++
        }
        clip.setDataSources(videoPathArr)
        // The watermark is sized from the clipper's video dimensions, which are read after
        // setDataSources.
        clip.setWatermark(getWaterMarkInfo(clip.getVideoWidth(), clip.getVideoHeight()), hasWaterMarkArr)
        // Option 0 gets half the bitrate that any other option gets.
        clip.setBitrate(if(mGameRecordOption == 0) 1048576 else 2097152)
        // Starts clipping; results arrive through the ClipCallback set above.
        clip.clipSegments(startTimeArr, endTimeArr)
    }

    /**
     * Each step waits 300 ms, then shows one more percent and schedules the next step, stopping at
     * end or when the flag is set. Starting from 50, it reaches 99 after 49 steps, about 14.7 s.
     * The flag is checked again inside the runnable, so a stop that arrives between steps drops
     * the pending step.
     */
    private fun showDummyProcess(start: Int, end: Int = 99) {
        if(mIsStopDummyProcess) return
        if(start >= end) return
        mSaveView.postDelayed({
            if(mIsStopDummyProcess) return@postDelayed
            val percent = start + 1
            onSaveProgress(percent)
            showDummyProcess(percent)
        }, 300)
    }

    /**
     * Valid only when the file exists and its MD5 equals the expected value, compared
     * case-insensitively.
     */
    private fun isFileValid(path: File, md5: String): Boolean {
        if(!path.exists()) return false
        if(md5.equals(Md5Utils.getMd5(path), ignoreCase = true)) {
            return true
        }
        return false
    }

    /**
     * Stores the save path and marks the page as saved. The duration is read in milliseconds, or 0
     * when the metadata is missing or not numeric, and the retriever is always released. Then a
     * MomentEntity is built, the file is scanned, the success display is posted and the entity is
     * passed to MethodInvoker under "saveMoment".
     */
    private fun videoFinish(saveFile: File, isShare: Boolean = false) {
        mPreViewDataList[mPosition].savePath = saveFile.absolutePath
        mSavedList.put(mPosition, mPreViewDataList[mPosition])
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(saveFile.absolutePath)
            duration = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )?.toLongOrNull() ?: 0L
        } finally {
            retriever.release()
        }
        val moment = MomentEntity(
            time = System.currentTimeMillis(),
            fileName = saveFile.name,
            path = saveFile.absolutePath,
            duration = duration,
            quality = if(mGameRecordOption == 0) "270p" else "720p",
            size = saveFile.length(),
            type = 1
        )
        MediaScanner(context, saveFile)
        // onSaveSuccess is posted to the main thread, while the share activity is started from the
        // io scheduler thread.
        Schedulers.io().scheduleDirect(Runnable {
            mSavingProgress.post {
                onSaveSuccess()
            }
            if(isShare) {
                val shareIntent = Intent()
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                shareIntent.component = ComponentName("com.dorvarex.lanvivan.ff",
                    "com.dorvarex.lanvivan.moments.ui.MomentShareActivity")
                shareIntent.putExtra("path", saveFile.absolutePath)
                shareIntent.putExtra("type", 1)
                shareIntent.putExtra("quality", moment.quality)
                shareIntent.putExtra("duration", moment.duration)
                context.startActivity(shareIntent)
            }
        })
        val args = Bundle()
        args.putString("method", "saveMoment")
        args.putParcelable("high_light_moment", moment)
        MethodInvoker.invoke(args)
    }

    /**
     * Scales the watermark and its offsets by the ratio of video size to real screen size, using
     * integer division. For example, on a 2340x1080 screen with 1170x540 video, a 200x100 bitmap
     * becomes 100x50 and x is half of dp2px(20). y places the bitmap's bottom that same scaled 20
     * dp above the bottom edge.
     */
    private fun getWaterMarkInfo(videoWidth: Int, videoHeight: Int): WaterMarkInfo {
        val info = WaterMarkInfo()
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay.getRealMetrics(metrics)
        info.bitmap = BitmapFactory.decodeResource(hostResources, R.drawable.ic_watermark)
        val bitmapWidth = info.bitmap.width * videoWidth / metrics.widthPixels
        val bitmapHeight = info.bitmap.height * videoHeight / metrics.heightPixels
        // bitmapWidth and bitmapHeight are passed with the bitmap to this call, and its result
        // replaces info.bitmap.
        info.bitmap = com.lody.virtual.helper.utils.c.a(info.bitmap, bitmapWidth, bitmapHeight)
        info.x = DpUtils.dp2px(20F) * videoWidth / metrics.widthPixels
        info.y = ((metrics.heightPixels - DpUtils.dp2px(20F)) * videoHeight / metrics.heightPixels) - bitmapHeight
        return info
    }

    /**
     * Unlike saveVideo, this does not block paging; SaveImgRunnable keeps its own page index, so a
     * page change during the save does not misplace the result.
     */
    private fun saveImage(imgPath: String, isShare: Boolean = false) {
        onSaveProgress(0)
        if(mExecutors == null) {
            mExecutors = Executors.newFixedThreadPool(2)
        }
        mExecutors?.execute(SaveImgRunnable(imgPath, isShare))
    }

    /**
     * Runs on an executor thread: decodes the image, adds a watermark scaled to the image's own
     * size, writes a PNG under DCIM/LanviVan, scans it, posts the UI updates and passes a
     * MomentEntity to MethodInvoker.
     */
    inner class SaveImgRunnable(private val imgPath: String, private val isShare: Boolean): Runnable {

        // The position is taken when the save starts, so the result goes to the page that was
        // saved.
        private val position = mPosition

        override fun run() {
            val srcBitmap = BitmapFactory.decodeFile(imgPath)
            val info = getWaterMarkInfo(srcBitmap.width, srcBitmap.height)
            val mergedBitmap = BitmapUtils.addWatermark(srcBitmap, info.bitmap, info.x, info.y, 255)
            val date = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(Date())
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "/LanviVan/${date}.png")
            if(!FileUtils.ensureDir(file.parentFile)) {
                mSavingProgress.post { onSaveError() }
                return
            }
            val fos = FileOutputStream(file)
            // The quality argument of 100 has no effect on PNG, which is lossless.
            mergedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            MediaScanner(context, file)
            // Everything that touches views or the shared page lists is posted to the main thread.
            mSavingProgress.post {
                mPreViewDataList[position].savePath = file.absolutePath
                mSavedList.put(position, mPreViewDataList[position])
                onSaveProgress(100)
                onSaveSuccess()
                if(isShare) {
                    val shareIntent = Intent()
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    shareIntent.component = ComponentName("com.dorvarex.lanvivan.ff",
                        "com.dorvarex.lanvivan.moments.ui.MomentShareActivity")
                    shareIntent.putExtra("path", file.absolutePath)
                    shareIntent.putExtra("type", 2)
                    shareIntent.putExtra("quality", "720p")
                    context.startActivity(shareIntent)
                }
            }
            // Image moments carry no duration or quality, unlike the video entity.
            val moment = MomentEntity(time = System.currentTimeMillis(),
                fileName = file.name,
                path = file.absolutePath,
                size = file.length(),
                type = 2)
            val args = Bundle()
            args.putString("method", "saveMoment")
            args.putParcelable("high_light_moment", moment)
            MethodInvoker.invoke(args)
        }
    }

    /**
     * Builds the adapter over the shared page list and keeps the arrows, page index and save
     * button in step with the selected page.
     */
    private fun initViewPager() {
        mAdapter = PreviewItemViewPagerAdapter(fragmentManager,  mPreViewDataList)
        mViewPager.adapter = mAdapter
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(p0: Int) {
                // Only a real page change pauses playback and sets bgStop; an arrow click has
                // already updated mPosition, so that path skips this.
                if(mPosition != p0) {
                    playPause()
                    bgStop = true
                }
                mPosition = p0
                val view = getView()!!
                if(mPreViewDataList.size <= 1) {   //只有一个，左右都不显示
                    view.findViewById<ImageView>(R.id.fragment_video_view_iv_left).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.fragment_video_view_iv_right).visibility = View.GONE
                }else if(mPosition == 0) { //第一个 显示 右
                    view.findViewById<ImageView>(R.id.fragment_video_view_iv_left).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.fragment_video_view_iv_right).visibility = View.VISIBLE
                }else if(mPosition == mPreViewDataList.size - 1) { //最后一个 显示 左
                    view.findViewById<ImageView>(R.id.fragment_video_view_iv_left).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.fragment_video_view_iv_right).visibility = View.GONE
                }else { //中间显示 左 右

                    view.findViewById<ImageView>(R.id.fragment_video_view_iv_left).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.fragment_video_view_iv_right).visibility = View.VISIBLE
                }
                updatePageIndex()
                reportVideoShow()
                // The save button reflects whether the newly selected page is in mSavedList.
                if(mSavedList.containsKey(mPosition)) {
                    mSaveView.isEnabled = false
                    mSaveView.text = hostResources.getText(R.string.saved)
                    mSaveView.setTextColor(Color.parseColor("#FFB01C"))
                    mSaveView.setCompoundDrawablesRelative(saveSuccessDrawable, null, null, null)
                    mSaveView.compoundDrawablePadding = saveDrawablePadding
                }else {
                    mSaveView.isEnabled = true
                    mSaveView.text = hostResources.getText(R.string.save)
                    mSaveView.setTextColor(Color.parseColor("#FFFFFF"))
                    mSaveView.setCompoundDrawablesRelative(saveDrawable, null, null, null)
                    mSaveView.compoundDrawablePadding = 0
                }
            }
        })
        // Reports the first page, because onPageSelected does not run for the initial item.
        reportVideoShow()
    }

    /**
     * Posts MediaSystemPauseEvent for the item pages and pauses the background music.
     */
    private fun playPause() {
        RxBus.getDefault().post(MediaSystemPauseEvent())
        mediaPlayer?.pause()
    }

    /**
     * Type is 2 for a video page and 1 for an image; nothing is sent when the list is empty or
     * mPosition is out of range.
     */
    private fun reportVideoShow() {
        if(mPreViewDataList.isEmpty())  return
        if(mPosition >= mPreViewDataList.size) return
        val data = mPreViewDataList[mPosition]
        val type = if(data.type == VideoPreviewItemFragment.PreviewDataType.TypeVideo) 2 else 1
        if(mExecutors == null) {
            mExecutors = Executors.newFixedThreadPool(2)
        }
        HiidoUtil.invokeReportMethod("reportVideoShow", arrayListOf(type.toString(), "1"))
    }

    private fun reportVideoShare() {
        if(mPreViewDataList.isEmpty())  return
        if(mPosition >= mPreViewDataList.size) return
        val data = mPreViewDataList[mPosition]
        val sType = if(data.type == VideoPreviewItemFragment.PreviewDataType.TypeVideo) 2 else 1
        // Quality code 2 is sent for images and for any record option other than 0; code 1 is sent
        // only for video recorded with option 0.
        val quality = if(data.type == VideoPreviewItemFragment.PreviewDataType.TypeImg ||
            mGameRecordOption != 0)  2   //720p
        else 1  //270p
        var duration = 0L
        // Sums endPosition − startPosition over the clips. For example, clips 0–5000 and 2000–8000
        // give 11000, in the clips' own units.
        if(data.type == VideoPreviewItemFragment.PreviewDataType.TypeVideo) {
            data.videoList?.let {
                    list ->
                for(info in list) {
                    duration += info.endPosition - info.startPosition
                }
            }
        }
        if(mExecutors == null) {
            mExecutors = Executors.newFixedThreadPool(2)
        }
        HiidoUtil.invokeReportMethod("reportVideoShare", arrayListOf(sType.toString(), "1", quality.toString(), duration.toString()))
    }

    /**
     * Same type, quality and duration rules as reportVideoShare, but without the second "1"
     * argument.
     */
    private fun reportVideoSave() {
        if(mPreViewDataList.isEmpty())  return
        if(mPosition >= mPreViewDataList.size) return
        val data = mPreViewDataList[mPosition]
        val sType = if(data.type == VideoPreviewItemFragment.PreviewDataType.TypeVideo) 2 else 1
        val quality = if(data.type == VideoPreviewItemFragment.PreviewDataType.TypeImg ||
            mGameRecordOption != 0) 2   //720p
                      else 1  //270p
        var duration = 0L
        if(data.type == VideoPreviewItemFragment.PreviewDataType.TypeVideo) {
            data.videoList?.let {
                    list ->
                for(info in list) {
                    duration += info.endPosition - info.startPosition
                }
            }
        }
        if(mExecutors == null) {
            mExecutors = Executors.newFixedThreadPool(2)
        }
        HiidoUtil.invokeReportMethod("reportVideoSave", arrayListOf(sType.toString(), quality.toString(), duration.toString()))
    }

    private fun reportPlayClick() {
        HiidoUtil.invokeReportMethod("reportVideoPlay", arrayListOf("1"))
    }

    private fun reportPreviewShow() {
        HiidoUtil.invokeReportMethod("reportPreviewShow", arrayListOf("4"))
    }

    private fun reportPreviewClose() {
        HiidoUtil.invokeReportMethod("reportPreviewClose", arrayListOf("4"))
    }

    /**
     * Counts unsaved pages by type. For example, one unsaved video and two images of which one is
     * saved sends "2", "1" and "picture_1#video_1".
     */
    private fun reportUnSaveVideo() {
        if(mExecutors == null) {
            mExecutors = Executors.newFixedThreadPool(2)
        }
        var pictureCount = 0
        var videoCount = 0
        for(i in 0 until mPreViewDataList.size) {
            if(!mSavedList.containsKey(i)) {
                if(mPreViewDataList[i].type == VideoPreviewItemFragment.PreviewDataType.TypeVideo) {
                    videoCount ++
                }else {
                    pictureCount ++
                }
            }
        }
        HiidoUtil.invokeReportMethod("reportPreviewUnSave", arrayListOf("${pictureCount + videoCount}", "1", "picture_${pictureCount}#video_${videoCount}"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets already queued image saves finish but accepts no new tasks.
        mExecutors?.shutdown()
    }

    /**
     * Fits a preview with the screen's aspect ratio into the space left after the margins. At
     * density 3 on a 2340x1080 landscape screen, the height starts at 1080−264−96=720 and the
     * width at 2340−540=1800. The scaled height of 830 is at least 720, so the width becomes
     * 720×2340/1080=1560.
     */
    private fun initLayout() {
        val screenInfo = ScreenUtil.getOrCreateInstance(hostResources)
        var previewHeight = screenInfo.heightPixels - DpUtils.dp2px(88F) - DpUtils.dp2px(32F)
        // Taking the max and min treats the screen as landscape, whatever its current orientation.
        val widthPixels = max(screenInfo.widthPixels, screenInfo.heightPixels)
        val heightPixels = min(screenInfo.widthPixels, screenInfo.heightPixels)
        var previewWidth = widthPixels - DpUtils.dp2px(180F)
        // keep the screen's aspect ratio within the available width and height
        val scaledHeight = (previewWidth * heightPixels * 1f / widthPixels).toInt()
        if(scaledHeight >= previewHeight) {
            previewWidth = previewHeight * widthPixels / heightPixels
        } else {
            previewHeight = scaledHeight
        }
        Logger.info(TAG, "widthPixels = ${widthPixels}, heightPixels = ${heightPixels}," +
            "previewWidth = $previewWidth,previewHeight = $previewHeight")
        mViewPager.layoutParams.height = previewHeight
        mViewPager.layoutParams.width = previewWidth
    }

    /**
     * Writes the preference only on the first successful save; the cached field stops later
     * writes.
     */
    private fun setSaveMomentFlag(){
        if(haveUsedRecord) return
        haveUsedRecord = true
        MultiProcessSharedPref.getInstance().putBoolean("have_used_record", true)
    }

    /**
     * Each page is created from the shared list with VideoPreviewItemFragment.newInstance, and the
     * page count follows the list size.
     */
    class PreviewItemViewPagerAdapter(manager: FragmentManager, private val dataList: ArrayList<VideoPreviewItemFragment.PreViewData>): FragmentStatePagerAdapter(manager) {
        override fun getItem(position: Int): Fragment {
            return VideoPreviewItemFragment.newInstance(dataList[position])
        }

        override fun getCount(): Int {
            return dataList.size
        }
    }
}
