/*
 * Builds the game home screen: a tabbed pager, a title bar with settings, feedback, sign-in and
 * activity-notice icons, a game warning line and a bottom banner ad. onViewCreated wires views
 * first, then click handlers, then the view model, then the ad. The activity notice is shared
 * through MultiProcessSharedPref: SHOW_ACTIVITY_ICON holds the current notice as JSON, and
 * KEY_ACTIVITY_ICON_READ holds the id whose read marker is shown. View-model LiveData drives the
 * warning, notice icons and sign dot, and RxBus events switch tabs or reload sign state. onAdsHide
 * can arrive before the view model exists, so a flag defers the notice request.
 */
package com.dorvarex.lanvivan.home.ui

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvivan.ads.AdsManager
import com.lanvivan.ads.base.AdsShowLoadHandlerImpl
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.AdsSiteId
import com.dorvarex.lanvivan.ff.R.id as Id
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.hiido.HiidoReporter
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.DialogCommentUtils
import com.dorvarex.lanvivan.action.ui.SignFragment
import com.dorvarex.lanvivan.feedback.ui.FeedbackActivity
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.home.adapter.HomeViewpagerAdapter
import com.dorvarex.lanvivan.home.event.ChangeTabEvent
import com.dorvarex.lanvivan.home.event.SignResultEvent
import com.dorvarex.lanvivan.home.repo.bean.ActivityNoticeBean
import com.dorvarex.lanvivan.home.repo.bean.GameInfo
import com.dorvarex.lanvivan.home.viewmodel.GameDetailViewModel
import com.dorvarex.lanvivan.setttings.ui.SettingsActivity
import com.dorvarex.lanvivan.utils.loadImageFromUrl
import com.dorvarex.lanvivan.view.TabLayout
import com.dorvarex.lanvivan.webview.WebViewLauncher
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import ads.impl.base.GameDetailViewModelFactory

class GameHomeFragment : BaseFragment(), View.OnClickListener {
    var splashAdsShow = false

    companion object {
        const val TAG = "GameHomeFragment"
        const val KEY_ACTIVITY_ICON_READ = "KEY_ACTIVITY_ICON_READ"
        const val SHOW_ACTIVITY_ICON = "SHOW_ACTIVITY_ICON"
        /**
         * Fallback title for the optional video tab when the home_video_tab_title preference is
         * absent.
         */
        private var videoTabId = "Video"

        fun newInstance(): GameHomeFragment {
            return GameHomeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frament_game_detail, container, false)
    }

    /**
     * Pages 0 and 1 return false without asking the base class; any later page defers to
     * BaseFragment. Below Lollipop there is no highlights tab, so page 1 is the video tab when it
     * is enabled.
     */
    override fun onBackPressed(): Boolean {
        // assist, highlight, video
        return if (view!!.findViewById<ViewPager>(Id.viewpager).currentItem==0 || view!!.findViewById<ViewPager>(Id.viewpager).currentItem==1) {
            false
        }else{
            super.onBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before initViewModel: LiveData results then overwrite the notice icon
        // state that initView restored from the cache.
        initView()
        initEvent()
        initViewModel()
        loadBottomBannerAds()
        UserFiveStarDialog.show(view.context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initView() {
        view!!.findViewById<TabLayout>(Id.tab_tablayout).setupWithViewPager(view!!.findViewById<ViewPager>(Id.viewpager))
        // Fragments and titles are added in matching order, so the tab at index i shows the title
        // added i-th. On API 21+ with the switch on, the pages are 0 assist, 1 highlights and 2
        // video. Below API 21 they are 0 assist and 1 video.
        var adapter: HomeViewpagerAdapter = HomeViewpagerAdapter(childFragmentManager)

        // Gives the assist tab a reference back to this fragment.
        adapter.addFragment(HomeAssistTabFragment.newInstance().apply { mGameHomeFragment = this@GameHomeFragment })
        adapter.addTab(resources.getString(R.string.tab_assist_name))

        // High Light Tab if supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adapter.addFragment(HomeHighlightsTabFragment.newInstance())
            adapter.addTab(resources.getString(R.string.tab_highlights_name))
        }

        // video tab
        val enableVideoTab: Boolean = try {
            // The switch is stored as a string. A missing value gives null, which never equals 1.
            // A value such as "abc" makes toInt throw, and the catch turns that into false.
            MultiProcessSharedPref.getInstance().getString("home_video_tab_switch", null)?.toInt() == 1
        } catch (e: Throwable) {
            false
        }

        if (enableVideoTab) {
            adapter.addFragment(HomeVideoTabFragment.newInstance())
            // The non-null default means getString is expected to return a value here, which the
            // !! relies on.
            adapter.addTab(MultiProcessSharedPref.getInstance().getString("home_video_tab_title", videoTabId)!!)
        }

        view!!.findViewById<ViewPager>(Id.viewpager).adapter = adapter
        view!!.findViewById<ViewPager>(Id.viewpager).setCurrentItem(0)
        view!!.findViewById<ViewPager>(Id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })

        // Restores the notice icons from the cache before any fresh result arrives. The read
        // marker shows only when the stored read id equals the cached notice id.
        var data = MultiProcessSharedPref.getInstance().getString(SHOW_ACTIVITY_ICON, "")
        if (!TextUtils.isEmpty(data)) {
            view!!.findViewById<ImageView>(Id.game_list_title_iv_activity_banner).visibility = View.VISIBLE
            var bean = Gson().fromJson<ActivityNoticeBean>(data, ActivityNoticeBean::class.java)
            var activityId = MultiProcessSharedPref.getInstance().getString(KEY_ACTIVITY_ICON_READ, "")
            if (activityId == bean.id) {
                view!!.findViewById<ImageView>(Id.game_list_title_iv_activity_banner_read).visibility = View.VISIBLE
            } else {
                view!!.findViewById<ImageView>(Id.game_list_title_iv_activity_banner_read).visibility = View.GONE
            }
        }else{
            view!!.findViewById<ImageView>(Id.game_list_title_iv_activity_banner).visibility = View.GONE
            view!!.findViewById<ImageView>(Id.game_list_title_iv_activity_banner_read).visibility = View.GONE
        }

        // Moves the pager to the tab requested over RxBus, but only if that tab exists. With 2
        // tabs, tabIndex 2 fails 2 >= 3 and is ignored. The subscription is handed to
        // addDisposable.
        RxBus.getDefault().register(ChangeTabEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<ChangeTabEvent> {
            override fun accept(t: ChangeTabEvent) {
                if (!isFragmentAlive()) {
                    return
                }
                if (adapter.count >= t.tabIndex +1) {
                    view!!.findViewById<ViewPager>(Id.viewpager).setCurrentItem(t.tabIndex)
                }
            }
        }).apply { addDisposable(this) }
    }



    /**
     * All four title icons share this fragment's onClick, which dispatches on the view id.
     */
    private fun initEvent() {
        view!!.findViewById<ImageView>(Id.game_list_title_iv_setting).setOnClickListener(this)
        view!!.findViewById<ImageView>(Id.game_list_title_iv_feedback).setOnClickListener(this)
        view!!.findViewById<ImageView>(Id.game_list_title_iv_activity_banner).setOnClickListener(this)
        view!!.findViewById<ImageView>(Id.game_list_title_iv_sign).setOnClickListener(this)
    }

    /**
     * Stays null until initViewModel runs, which decides how onAdsHide behaves.
     */
    private var mViewModel: GameDetailViewModel? = null
    /**
     * Set when onAdsHide arrives before the view model exists; initViewModel reads it to issue the
     * deferred notice request.
     */
    private var adsHide: Boolean = false
    /**
     * Requests the activity notice at once if the view model exists; otherwise it only sets the
     * flag for later.
     */
    fun onAdsHide() {
        mViewModel?.apply {
            this.getActivityNotice()
        }?: run {
            adsHide = true
        }
    }

    private fun obtainViewModel(): GameDetailViewModel {
        // Needs an attached activity, because activity!! throws otherwise.
        val factory = GameDetailViewModelFactory.getInstance(activity!!, activity!!.application)
        // Scoping to this fragment returns the same view model instance for repeated calls while
        // the fragment lives.
        return ViewModelProviders.of(this, factory).get(GameDetailViewModel::class.java)
    }

    private fun initViewModel() {
        mViewModel = obtainViewModel()
        mViewModel?.let {
            // A null GameInfo leaves the warning as it is. virtualOpen false shows unableGameTxt,
            // and true hides the warning.
            it.gameInfo.observe(viewLifecycleOwner, object : Observer<GameInfo?> {
                override fun onChanged(gameInfo: GameInfo?) {
                    if (!isFragmentAlive()) {
                        return
                    }
                    if (gameInfo != null) {
                        if (!gameInfo.virtualOpen) {
                            view!!.findViewById<TextView>(Id.game_warn).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(Id.game_warn).text = gameInfo.unableGameTxt
                        }else{
                            view!!.findViewById<TextView>(Id.game_warn).visibility = View.GONE
                        }
                    }
                }
            })
            // A null notice clears the cache and hides both icons. Otherwise the notice is cached
            // as JSON for the next initView. A popup notice stores its id as read before the
            // comparison below, so its read marker becomes visible.
            it.activityNotice.observe(viewLifecycleOwner, object : Observer<ActivityNoticeBean?> {
                override fun onChanged(activityNoticeBean: ActivityNoticeBean?) {
                    if (activityNoticeBean == null) {
                        MultiProcessSharedPref.getInstance().putString(SHOW_ACTIVITY_ICON, "")
                        view!!.findViewById<ImageView>(Id.game_list_title_iv_activity_banner_read).visibility = View.GONE
                        view!!.findViewById<ImageView>(Id.game_list_title_iv_activity_banner).visibility = View.GONE
                    } else {
                        MultiProcessSharedPref.getInstance().putString(SHOW_ACTIVITY_ICON, Gson().toJson(activityNoticeBean))
                        if (activityNoticeBean.popup) {
                            MultiProcessSharedPref.getInstance().putString(KEY_ACTIVITY_ICON_READ, activityNoticeBean.id)
                            showActivityNoticeDialog(activityNoticeBean)
                        }
                        view!!.findViewById<ImageView>(Id.game_list_title_iv_activity_banner).visibility = View.VISIBLE
                        var activityId = MultiProcessSharedPref.getInstance().getString(KEY_ACTIVITY_ICON_READ, "")
                        if (activityId == activityNoticeBean.id) {
                            view!!.findViewById<ImageView>(Id.game_list_title_iv_activity_banner_read).visibility = View.VISIBLE
                        } else {
                            view!!.findViewById<ImageView>(Id.game_list_title_iv_activity_banner_read).visibility = View.GONE
                        }
                    }
                }

            })
            // The sign-in entry is marked while today is not signed (the assist tab loads the state);
            // a sign-in answered on the sign-in screen loads it again.
            it.signToday.observe(viewLifecycleOwner, Observer<Boolean?> { signed ->
                view?.findViewById<ImageView>(Id.game_list_title_iv_sign_dot)?.visibility = if (signed == false) View.VISIBLE else View.GONE
            })
            RxBus.getDefault().register(SignResultEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> mViewModel?.getSignSituation() }.apply { addDisposable(this) }
            // The deferred notice request is issued after every observer is registered, so its
            // result reaches the activityNotice observer.
            it.getGame()
            if (adsHide == true) {
                mViewModel!!.getActivityNotice()
            }

        }

    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v!!.id) {
            // Opens settings with the clicked view's context.
            R.id.game_list_title_iv_setting -> SettingsActivity.startAction(v!!.context!!)
            R.id.game_list_title_iv_feedback -> {
                FeedbackActivity.startAction(v!!.context!!)
                HiidoReporter.clickFeedback("2")
            }
            R.id.game_list_title_iv_sign -> WrapFragmentActivity.start(v.context, SignFragment::class.java)
            R.id.game_list_title_iv_activity_banner -> {
                // Reads the notice back from the cache rather than from the view model. The banner
                // is visible only while the cache holds a notice.
                var data = MultiProcessSharedPref.getInstance().getString(SHOW_ACTIVITY_ICON, "")
                var bean = Gson().fromJson<ActivityNoticeBean>(data, ActivityNoticeBean::class.java)
                HiidoReporter.clickActivityBanner("2")
                WebViewLauncher.launch(v.context, bean.link)
                // Hides the read marker and clears the stored id, so initView will not show the
                // marker again until a popup stores an id.
                view!!.findViewById<ImageView>(Id.game_list_title_iv_activity_banner_read).visibility = View.GONE
                MultiProcessSharedPref.getInstance().putString(KEY_ACTIVITY_ICON_READ, "")
            }
        }
    }

    /**
     * Loads the home-bottom banner into bottom_ads_container. The handler overrides only call
     * through to the base handler.
     */
    private fun loadBottomBannerAds(){
            AdsManager.getInstance().loadAndShow(this, AdsModel(AdsSiteId.BannerHomeBottom,
                view!!.findViewById<LinearLayout>(Id.bottom_ads_container)), object :AdsShowLoadHandlerImpl(){
                override fun onShow(adsModel: AdsModel) {
                    super.onShow(adsModel)
                }

                override fun onClick(adsModel: AdsModel) {
                    super.onClick(adsModel)
                }
            })


    }

    /**
     * Runs only when both the context and the bean are non-null. It reports the showing and tells
     * the view model which notice id was shown. The dialog is made non-cancelable, so the back key
     * or an outside touch cannot dismiss it, and only the confirm or close button does.
     */
    private fun showActivityNoticeDialog(bean: ActivityNoticeBean?) {
        context?.let { ctx -> bean?.run {
            val dialog = DialogCommentUtils.showMiddleDialog(ctx, R.layout.activity_notice_dialog)
            HiidoReporter.reportEvent(hashMapOf("key1" to "2", "key2" to bean!!.link))
            mViewModel!!.setActivityNoticeShow(bean!!.id)
            dialog.setCancelable(false)
            loadImageFromUrl(dialog.context, bean?.picUrl, dialog.findViewById<ImageView>(Id.activity_pic)!!)
            // The bean is passed twice; the listeners read it through mBean.
            dialog.findViewById<TextView>(Id.confirmBtn)!!.setOnClickListener(ConfirmClickListener(dialog, bean, this@GameHomeFragment, bean))
            dialog.findViewById<ImageView>(Id.closeBtn)!!.setOnClickListener(CloseClickListener(dialog, bean, this@GameHomeFragment, bean))
        }}
    }

    /**
     * Confirm handler: it dismisses the dialog and reports the click, then opens the notice link
     * in the web view only when the link is non-empty.
     */
    class ConfirmClickListener(
        private var dialog: Dialog?,
        private var bean: ActivityNoticeBean?,
        private var mOwner: GameHomeFragment?,
        var mBean: ActivityNoticeBean?
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            dialog?.dismiss()
            HiidoReporter.clickPopupConfirm("2")
            mBean?.let { bean ->
                if (!TextUtils.isEmpty(mBean!!.link)) {
                    WebViewLauncher.launch(v!!.context!!, bean.link)
                }
            }
        }

    }

    /**
     * Close handler: it only dismisses the dialog and reports the cancel, without opening
     * anything.
     */
    class CloseClickListener(
        private var dialog: Dialog?,
        private var bean: ActivityNoticeBean?,
        private var mOwner: GameHomeFragment?,
        var mBean: ActivityNoticeBean?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog?.dismiss()
            HiidoReporter.clickPopupCancel("2")
        }

    }
}
