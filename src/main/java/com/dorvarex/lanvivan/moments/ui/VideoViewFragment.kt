/*
 * Shows a list of moment entities (videos or images) one page each in a ViewPager, with a title
 * header and a share/delete bar. The list and starting index come from newInstance or are restored
 * from the argument Bundle, and initView then sets up the header, the pager and the listeners in
 * that order. Page fragments post MomentVideoEvent on RxBus, and this fragment reacts by sliding
 * the header and bar in or out. Deleted entities are removed from the list and the database and
 * collected, then returned to the host activity with the current index when leaving.
 */
package com.dorvarex.lanvivan.moments.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import ads.impl.base.JsonFileOpener
import ads.impl.base.LocalMomentDataSource
import ads.impl.base.ScreenUtils
import com.dorvarex.lanvivan.basesdk.hiido.HiidoReporter
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.DialogCommentUtils
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.moments.event.MomentVideoEvent
import com.dorvarex.lanvivan.moments.event.VideoEventType
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity
import com.dorvarex.lanvivan.setttings.ui.MomentShareDialogFragment
import com.dorvarex.lanvivan.utils.AnimatorCallback
import com.dorvarex.lanvivan.utils.AnimatorHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_video_view.*

class VideoViewFragment : BaseFragment() {
    // Pages being shown. The adapter holds this same instance, so removing an item here changes
    // getCount.
    private var dataList = arrayListOf<MomentEntity>()
    // Entities removed during this session, sent back in the result intent by setResultFinish.
    private val deletedList = arrayListOf<MomentEntity>()
    // Index of the page taken as current, -1 until set; onPageSelected keeps it in step, and back,
    // delete and reporting read it.
    private var position = -1
    /**
     * 顶部Header高度
     */
    private var topHeight = -1

    /**
     * 底部的Bottom高度
     */
    private var bottomHeight = -1

    /**
     * top、bottom是显示状态
     */
    private var topBottomShow = true

    // The running header/footer animation; it is cancelled before a new one starts and in
    // onDestroy.
    private var animator : ValueAnimator? = null

    // Assigned only in initViewPager, and stays null when no fragmentManager is available.
    private var pagerAdapter: VideoViewPageAdapter? = null

    companion object {
        /**
         * Length passed to AnimatorHelper.startAnimator for the header/footer slide.
         */
        const val ANIM_DURA = 300L
        private const val ARG_DATA_LIST = "arg_data_list"
        private const val ARG_POSITION = "arg_position"
        /**
         * The list is copied into the fragment's own list and the position is stored in a field.
         * Both are also kept in the Bundle so they survive recreation.
         */
        fun newInstance(dataList: List<MomentEntity>, position: Int): VideoViewFragment {
            val fragment = VideoViewFragment()
            val args = Bundle()
            fragment.dataList.clear()
            fragment.dataList.addAll(dataList)
            fragment.position = position
            // The Bundle API needs an ArrayList, so any List is copied into one.
            args.putParcelableArrayList(ARG_DATA_LIST, ArrayList(dataList))
            args.putInt(ARG_POSITION, position)
            fragment.arguments = args

            return fragment
        }

        const val TAG = "VideoItemFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fields are only empty when the system recreated the fragment without newInstance, so
        // state is then read back from arguments.
        if (dataList.isEmpty()) {
            arguments?.getParcelableArrayList<MomentEntity>(ARG_DATA_LIST)?.let { dataList.addAll(it) }
            position = arguments?.getInt(ARG_POSITION, position) ?: position
        }
        if (activity != null) {
            initView()
        }
    }

    // Writes the current, possibly shortened, list and index into arguments, so a recreated
    // fragment shows the list after deletions, not the original one.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        arguments?.putParcelableArrayList(ARG_DATA_LIST, dataList)
        arguments?.putInt(ARG_POSITION, position)
    }

    // The visible page may consume back itself; otherwise the result is set and the activity
    // finishes. Always returns true, so back is never passed on.
    override fun onBackPressed(): Boolean {
        val instantiateItem = pagerAdapter?.instantiateItem(fragment_video_view_vp, position)
        val itemFragment = instantiateItem as VideoItemFragment
        val handled = itemFragment.onBackPressed()
        if (!handled){
            setResultFinish()
        }
        return true
    }


    private fun initView() {
        initHeader()
        initViewPager()
        initEvent()
    }

    private fun initEvent() {
        // Each listener removes itself after the first layout and records the height; until then
        // the height stays -1 and doHeaderFooterAnim toggles visibility instead of animating.
        fragment_video_view_top_header.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() { //获取Top高度
                fragment_video_view_top_header.viewTreeObserver
                    .removeOnGlobalLayoutListener(this)
                topHeight = fragment_video_view_top_header.height
            }
        })

        fragment_video_view_bottom_operate.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                fragment_video_view_bottom_operate.viewTreeObserver
                    .removeOnGlobalLayoutListener(this)
                bottomHeight = fragment_video_view_bottom_operate.height
            }
        })

        // Switched to the main thread because the handler changes views; addDisposable ties the
        // subscription to this fragment.
        addDisposable(
            RxBus.getDefault().register(MomentVideoEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                    handleVideoEvent(it.eventType)
                })
        )

        fragment_video_view_tv_share.setOnClickListener {
            // Reads the pager's current item rather than the position field.
            val data = dataList[fragment_video_view_vp.currentItem]
            // For type 1 (video) the video path and its cover are passed; for other types the
            // video path is empty and the entity path is used as the image.
            MomentShareDialogFragment.show(
                childFragmentManager,
                0,
                if (data.type == 1) data.path else "",
                if (data.type == 1) data.coverPath else data.path,
                if (data.type == 1) "type_video" else "type_image",
                quality = data.quality,
                duration = data.duration
            )
            reportShareClick()
        }
        fragment_video_view_tv_delete.setOnClickListener {
            showDeleteDialog()
        }
    }

    private fun showDeleteDialog() {
        // Touching outside is disabled, so only the two buttons close the dialog; the right one
        // confirms.
        val dialog = DialogCommentUtils.showMiddleDialog(context!!, R.layout.fd_ff_delete_moment_confirm_dialog_layout)
        dialog.setCanceledOnTouchOutside(false)

        dialog.findViewById<TextView>(R.id.fd_ff_delete_moment_dialog_left_bt)!!.setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.fd_ff_delete_moment_dialog_right_bt)!!.setOnClickListener {
            dialog.dismiss()
            performDelete()
        }
    }

    // Pauses the current page before it is removed. notifyDataSetChanged then makes
    // getItemPosition return POSITION_NONE for existing pages, because their recorded total no
    // longer matches, so they are rebuilt.
    private fun performDelete(){
        val instantiateItem = pagerAdapter?.instantiateItem(fragment_video_view_vp, position)
        val itemFragment = instantiateItem as VideoItemFragment
        itemFragment.pausePlay()
        val remove = dataList.removeAt(position)
        deletedList.add(remove)
        pagerAdapter?.notifyDataSetChanged()
        if (dataList.size != 0){
            // Example: deleting index 2 of three items leaves size 2, so the pager moves to index
            // 1; deleting index 0 leaves the next item at index 0.
            if (position >= dataList.size){
                fragment_video_view_vp.currentItem = dataList.size - 1
            }else{
                fragment_video_view_vp.currentItem = position
                //手动setCurrentItem position 不变化 不会进入onPageScrolled 页面不变
                pagerAdapter?.instantiateItem(fragment_video_view_vp, position)
            }
            titleName.text = dataList[position].fileName
            deleteDatabase(remove)
        }else{//删除了最后一张图片
            // No items remain, so the entity is deleted and the screen closes with the result.
            deleteDatabase(remove)
            setResultFinish()
        }

        // The report label follows the type of the removed entity.
        val isVideo = if(remove.type == 1) "video_1" else "picture_1"
        HiidoReporter.reportMomentAction(1,2, isVideo)

    }

    private fun deleteDatabase(moment: MomentEntity) {
        LocalMomentDataSource().deleteMoments(listOf(moment))
    }


    // Cover clicks toggle the bars, video start hides them, and a normal back click shows them.
    private fun handleVideoEvent(eventType: VideoEventType) {
        when (eventType) {
            VideoEventType.OnCoverClick -> {
                doHeaderFooterAnim(!topBottomShow)
            }
            VideoEventType.OnVideoStart -> {
                doHeaderFooterAnim(false)
            }
            VideoEventType.OnNormalBackClick -> {
                doHeaderFooterAnim(true)
            }
        }
    }

    private fun doHeaderFooterAnim(show: Boolean) {
        // Returning when the state already matches keeps repeated events from restarting the
        // animation.
        if (topBottomShow == show) {
            return
        }
        topBottomShow = show
        // Before both heights are measured there is no distance to slide, so the bars are shown or
        // hidden at once.
        if (bottomHeight == -1 || topHeight == -1) {
            if (show) { //直接显示
                fragment_video_view_top_header.visibility = View.VISIBLE
                fragment_video_view_bottom_operate.visibility = View.VISIBLE
                setFullScreen(false)
            } else { //直接隐藏
                fragment_video_view_top_header.visibility = View.GONE
                fragment_video_view_bottom_operate.visibility = View.GONE
                setFullScreen(true)
            }
            return
        }
        // Starts from the current translation, so an interrupted slide carries on from where it
        // stopped. Hiding moves the top up by its height and the bottom down by its height;
        // showing returns both to 0. Example: topHeight 120 and bottomHeight 150 while hiding from
        // 0 give -60 and 75 at a value of 0.5.
        val startTop = fragment_video_view_top_header.translationY
        val startBottom = fragment_video_view_bottom_operate.translationY
        var endTop = -topHeight
        var endBottom: Int = bottomHeight
        if (show) {
            endTop = 0
            endBottom = 0
        }

        animator?.apply {
            AnimatorHelper.cancel(this)
        }
        animator = AnimatorHelper.startAnimator(0, ANIM_DURA, FastOutSlowInInterpolator(), object :
            AnimatorCallback() {
            override fun onAnimationStart(animator: ValueAnimator) {
                // The instant path may have set GONE, so both bars are made visible again; once
                // hidden by sliding they stay VISIBLE but moved off screen.
                if (fragment_video_view_top_header.visibility != View.VISIBLE) {
                    fragment_video_view_top_header.visibility = View.VISIBLE
                }
                if (fragment_video_view_bottom_operate.visibility != View.VISIBLE) {
                    fragment_video_view_bottom_operate.visibility = View.VISIBLE
                }

                if (show) {
                    setFullScreen(false)
                } else {
                    setFullScreen(true)
                }
            }

            override fun onAnimationUpdate(animator: ValueAnimator) {
                val fraction = animator.animatedValue as Float
                fragment_video_view_top_header.translationY =
                    startTop + (endTop - startTop) * fraction
                fragment_video_view_bottom_operate.translationY =
                    startBottom + (endBottom - startBottom) * fraction
            }

            override fun onAnimationEnd(animator: ValueAnimator) {
                super.onAnimationEnd(animator)
            }
        })

    }

    private fun initHeader() {
        val activity = activity!!
        var statusBarHeight = JsonFileOpener.getStatusBarHeight(activity)
        // A reported status bar height of 0 falls back to 24dp, and the black strip is sized to
        // match.
        if (statusBarHeight == 0) {
            statusBarHeight = ScreenUtils.dipToPx(24f)
        }
        fragment_video_view_top_black_bg.layoutParams.height = statusBarHeight
        top_header_bg.setBackgroundColor(Color.BLACK)

        // position must be a valid index here; an empty list would throw.
        titleName.text = dataList[position].fileName
        titleName.setTextColor(Color.WHITE)

        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                 setResultFinish()
            }
        })
    }


    private fun initViewPager() {
        // Without a fragment manager no adapter is set, and the pager stays empty.
        val fragmentManager = fragmentManager?:return

        pagerAdapter = VideoViewPageAdapter(fragmentManager, dataList)

        fragment_video_view_vp.adapter = pagerAdapter
        //初始化当前显示为position
        fragment_video_view_vp.currentItem = position
        fragment_video_view_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }
            override fun onPageSelected(position: Int) {
                //slide从一个页面 到达另一个页面时 触发
                if (this@VideoViewFragment.position < dataList.size && this@VideoViewFragment.position != position){
                    //暂停上一个page
                    val instantiateItem = pagerAdapter?.instantiateItem(fragment_video_view_vp, this@VideoViewFragment.position)
                    val itemFragment = instantiateItem as VideoItemFragment
                    itemFragment.pausePlay()
                }
                this@VideoViewFragment.position = position
                titleName.text = dataList[position].fileName

                //do session show for video
                reportVideoShow()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        //do session show for video
        reportVideoShow()
    }

    private fun reportVideoShow() {

        val currentData = dataList[position]
        // Type 1 counts as video (2); anything else is reported as 1.
        val typeMedia = if (currentData.type == 1) 2 else 1
        HiidoReporter.reportPreviewMoment(typeMedia,2)
    }

    private fun reportShareClick() {
        val currentData = dataList[position]
        val typeMedia = if (currentData.type == 1) 2 else 1
        // The value is 1 only when the type is not 2 and quality is exactly "270p", so a type-1
        // entity at "270p" gives 1 and at "540p" gives 2.
        val quality = if (currentData.type == 2 || currentData.quality != "270p") 2 else 1
        // Duration is reported only for type 1; other types send 0.
        val duration = if (currentData.type == 1) currentData.duration else 0L
        HiidoReporter.reportShareMoment(typeMedia,1,quality,duration)

    }

    // Inner class, so it can compare against the fragment's current list size.
    inner class VideoViewPageAdapter(
        fragmentManager: FragmentManager,
        private val dataList: ArrayList<MomentEntity>
    ) :
        FragmentStatePagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return dataList.size
        }

        override fun getItem(position: Int): Fragment {
            // Each page is given its index and the total count at creation time; getItemPosition
            // later compares that total.
            return VideoItemFragment.newInstance(dataList[position], position, this@VideoViewFragment.dataList.size)
        }

        override fun getItemPosition(any: Any): Int {
            // A changed total marks every page POSITION_NONE, so each is rebuilt with a fresh
            // index after a delete.
            return if ((any as VideoItemFragment).getTotalCount() == this@VideoViewFragment.dataList.size){
                //复用
                POSITION_UNCHANGED
            }else{
                //改变了数量 强制刷新
                POSITION_NONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops update callbacks from touching views after the fragment is destroyed.
        animator?.apply {
            AnimatorHelper.cancel(this)
        }
        animator = null
    }

    // Always reports RESULT_OK with the current index and every deleted entity, even when nothing
    // was deleted.
    private fun setResultFinish(){
        val intent = Intent()
        intent.putExtra("RESULT_CURRENT_POSITION_KEY", position)
        intent.putParcelableArrayListExtra("RESULT_DELETE_MOMENT_LIST_KEY", deletedList)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }
}
