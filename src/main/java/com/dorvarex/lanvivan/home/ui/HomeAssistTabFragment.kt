/*
 * Home tab for the game's assists: a list of assist switches under a header that holds a
 * sensitivity summary fragment and a banner, plus launch and install buttons for the game. On view
 * creation the views are built first, then the click, scroll and event-bus hooks, then the view
 * models, whose live data refill the list, the banner and the loading state, and last the dialog
 * ad. A launch or install click may first wait for a splash ad. It then launches the game through
 * the launch view model, with a LaunchActivity for the checked assists, or it opens the store.
 * Switching game mode on may send the user to notification policy settings, and onResume checks
 * the result on return.
 */
package com.dorvarex.lanvivan.home.ui

import android.Manifest
import android.annotation.TargetApi
import android.app.NotificationManager
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvivan.ads.base.AdsShowLoadHandlerImpl
import com.lanvivan.ads.AdsManager
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.AdsSiteId
import com.dorvarex.lanvivan.appsflyer.AppsFlyerImpl
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.basesdk.BaseActivity
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.commonadapter.HeadViewWrapAdapter
import com.dorvarex.lanvivan.basesdk.hiido.HiidoReporter
import com.dorvarex.lanvivan.basesdk.permit.IPermitEvent
import com.dorvarex.lanvivan.basesdk.permit.PermitEvent
import com.dorvarex.lanvivan.basesdk.permit.PermitValue
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.DialogCommentUtils
import com.dorvarex.lanvivan.basesdk.utils.DpUtils
import com.dorvarex.lanvivan.basesdk.utils.LaunchUtil
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.home.adapter.GameAssistAdapter
import com.dorvarex.lanvivan.home.event.SensitivityMoreEvent
import com.dorvarex.lanvivan.home.event.StopAnimationEvent
import com.dorvarex.lanvivan.home.repo.bean.ActivityNoticeBean
import com.dorvarex.lanvivan.home.repo.bean.GameAssistBean
import com.dorvarex.lanvivan.home.repo.bean.GameDataUtil
import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean
import com.dorvarex.lanvivan.home.viewmodel.AppLaunchViewModel
import com.dorvarex.lanvivan.home.viewmodel.GameDetailViewModel
import com.dorvarex.lanvivan.home.viewmodel.SensitivityViewModel
import com.dorvarex.lanvivan.moments.ui.MomentActivity
import com.dorvarex.lanvivan.utils.loadImageFromUrl
import com.dorvarex.lanvivan.view.HomeGameBannerView
import com.lody.virtual.client.core.VCore
import com.lody.virtual.helper.compat.o
import com.yy.permission.sdk.accessibilityopen.ToastTransparentActivity
import com.yy.permission.sdk.permissionguide.GuideInfo
import com.yy.permission.sdk.permissionguide.GuideRegistry
import com.yy.permission.sdk.permissionguide.GuideViewBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import ads.impl.base.AppLaunchViewModelFactory
import shared.AssistFeatureManager
import ads.impl.base.GameAssistUtil
import ads.impl.base.GameDetailViewModelFactory
import ads.impl.base.ScrollHintUtil
import ads.impl.base.BasicConfig
import android.app.Dialog
import com.dorvarex.lanvivan.utils.AssetApkInstaller
import com.kyleduo.switchbutton.SwitchButton

class HomeAssistTabFragment : BaseFragment(), View.OnClickListener, IPermitEvent {

    /**
     * Header-wrapping adapter around the GameAssistAdapter; clicks and launch read items by
     * position from the inner adapter's data.
     */
    private lateinit var listAdapter: HeadViewWrapAdapter<GameAssistBean>
    private lateinit var mViewModel: GameDetailViewModel
    private lateinit var mAppLaunchViewModel: AppLaunchViewModel
    /**
     * Created together with the header view, and attached to the header's container once that
     * container has been laid out.
     */
    private var sensitivityBriefFragment:SensitivityBriefFragment?=null
    private var mHeaderView:View?=null
    /**
     * Looked up from the header in initEvent, so it stays null if the header has no bannerView.
     */
    private var mHeadBannerView: HomeGameBannerView ? =null
    /**
     * Game-mode assist switched on while notification policy access was missing; non-null means a
     * trip to settings is pending, checked once in onResume and then cleared.
     */
    private var mGameModeAssistBean: GameAssistBean?=null
    /**
     * Counts launch and install clicks; only the first two can be routed through a splash ad.
     */
    private var tryAdsCount = 0
    /**
     * Must be set by the owner before the view is created, because initSensitivityBriefFragment
     * copies it into the brief fragment; the ad callbacks and the notice dialog also report to it.
     */
    var mGameHomeFragment: GameHomeFragment? = null

    companion object {
        const val TAG = "Assist"
        fun newInstance(): HomeAssistTabFragment {
            return HomeAssistTabFragment()
        }
    }

    /**
     * Permission events are only logged.
     */
    override fun onPermitEvent(event: PermitEvent, value: PermitValue) {
        Logger.info(TAG, "onPermitEvent(), $event, $value")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frament_home_tab_assist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initView builds the header that initEvent reads the banner from, and it
        // sets up the adapter that the observers in initViewModel fill.
        initView(view as ViewGroup)
        initEvent()
        initViewModel()
        initDialogAds()
    }

    override fun onResume() {
        super.onResume()
        // Runs only after a game-mode switch sent the user away; if access was granted the saved
        // choice stays, and the pending bean is cleared either way so the check happens once.
        mGameModeAssistBean?.run {
            context?.let { ctx ->
                if (!GameDetailViewModel.checkNotificationPermission(ctx)) {
                    saveCheckedData(this,false)
                    // Reloads the list from cache so the switch shows the reverted value.
                    mViewModel.getGameAssistsFromCacheOnly()
                }
            }
            mGameModeAssistBean = null
        }
    }

    private fun initDialogAds() {
        // Loads a dialog-sized banner into this fragment's own container, which stays hidden until
        // the ad is shown.
        AdsManager.getInstance().loadAndShow(this,AdsModel(AdsSiteId.Banner320_250HomeDialog,requireView().findViewById<LinearLayout>(R.id.fragment_game_detail_dialog_ads_container)),object: AdsShowLoadHandlerImpl() {
            override fun onShow(adsModel: AdsModel) {
                // Callbacks can arrive after the view is gone, and requireView would then throw,
                // hence the check before touching the container.
                if (!isFragmentAlive()) {
                    return
                }
                super.onShow(adsModel)
                requireView().findViewById<LinearLayout>(R.id.fragment_game_detail_dialog_ads_container).visibility = View.VISIBLE
                setStatusBarColor(R.color.ads_status_color)
            }

            override fun onDismiss(adsModel: AdsModel) {
                if (!isFragmentAlive()) {
                    return
                }
                super.onDismiss(adsModel)
                requireView().findViewById<LinearLayout>(R.id.fragment_game_detail_dialog_ads_container).visibility = View.GONE
                (activity as? BaseActivity)?.setTransparentBars()
                // Tells the home that the dialog ad is gone, the same signal the failure paths
                // send.
                mGameHomeFragment?.onAdsHide()
            }

            // With no dialog ad to show, the home goes on as if it had been closed.
            override fun onLoadFail(adsModel: AdsModel, error: Any?) {
                mGameHomeFragment?.onAdsHide()
            }

            override fun onShowFail(adsModel: AdsModel, error: Any?) {
                mGameHomeFragment?.onAdsHide()
            }

            override fun onClick(adsModel: AdsModel) {
                super.onClick(adsModel)
            }
        })
    }

    private fun initView(group: ViewGroup) {
        // The launch label is formatted from the game name and the auto-boost text; the install
        // label from the game name alone.
        requireView().findViewById<Button>(R.id.fragment_game_detail_tv_launch).text =
        String.format(getString(R.string.launch_freefire), getString(R.string.freefire_name), getString(R.string.fd_ff_launch_ff_auto_boost))
        requireView().findViewById<Button>(R.id.fragment_game_detail_tv_uninstall).text =
        String.format(getString(R.string.download_freefire), getString(R.string.freefire_name))


        val ctx = group.context
        // Installed game: the launch button shows and install is removed; otherwise launch turns
        // INVISIBLE, still holding its space, and install appears.
        if (LaunchUtil.isAppInstalled(ctx, GameDataUtil.freeFirePkgName)) {
            requireView().findViewById<Button>(R.id.fragment_game_detail_tv_launch).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.fragment_game_detail_tv_uninstall).visibility = View.GONE
        } else {
            requireView().findViewById<Button>(R.id.fragment_game_detail_tv_launch).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.fragment_game_detail_tv_uninstall).visibility = View.VISIBLE
        }

        initRecyclerView(group)

        // The hint stays until the scroll listener set up in initEvent hides it.
        if (ScrollHintUtil.needShowScrollHint()) requireView().findViewById<ConstraintLayout>(R.id.fragment_game_detail_cl_scroll_hint).visibility = View.VISIBLE
        else requireView().findViewById<ConstraintLayout>(R.id.fragment_game_detail_cl_scroll_hint).visibility = View.GONE
    }

    private fun initRecyclerView(group: ViewGroup) {
        val context = group.context
        val data = mutableListOf<GameAssistBean>()
        val adapter = GameAssistAdapter(context, data)
        // The listener gets the adapter, this fragment and the group, whose context it uses for
        // the permission check.
        adapter.onCheckedListener = InnerCheckedListener(adapter, this, group)
        adapter.onScreenRecordClickListener = {
            HiidoReporter.reportMomentsEntryClick()
            MomentActivity.startAction(group.context)
        }
        adapter.onItemMainPartClickListener = { _, _, pos ->
                if (pos >= 0) {
                    val detail = (listAdapter.getInnerAdapter() as GameAssistAdapter).getData()[pos]
                    goGameDetail(detail)
                }
        }
        listAdapter = HeadViewWrapAdapter(adapter)
        // The header is a plain container at this point; the brief fragment is not in it yet.
        mHeaderView = initSensitivityBriefFragment(group)
        listAdapter.addHeaderView(mHeaderView)
        // The container root may only be found after a layout pass, so the transaction waits for
        // the first global layout that finds it, and the listener is removed first so the fragment
        // is added only once.
        mHeaderView?.viewTreeObserver?.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val view = mHeaderView?.findViewById<View>(R.id.view_sensitivity_brief_container_root)
                if(null != view){
                    mHeaderView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    try {
                        // Committed now and allowing state loss, so it also runs after state was
                        // saved; any error while adding is swallowed and the header stays empty.
                        childFragmentManager
                            .beginTransaction()
                            .add(view.id, sensitivityBriefFragment!!,SensitivityBriefFragment.TAG)
                            .commitNowAllowingStateLoss()
                    } catch (throwable: Throwable) {
                    }
                }
            }

        })
        val rcv = requireView().findViewById<RecyclerView>(R.id.fragment_game_detail_rcv)
        // A grid of one column, so the items stack as a plain list.
        rcv.layoutManager = GridLayoutManager(rcv.context, 1)
        rcv.adapter = listAdapter


    }

    /**
     * Each call creates a new brief fragment and a new header view.
     */
    private fun initSensitivityBriefFragment(group: ViewGroup) : View{
        sensitivityBriefFragment = SensitivityBriefFragment.newInstance()
        sensitivityBriefFragment?.mGameHomeFragment = mGameHomeFragment
        return LayoutInflater.from(group.context).inflate(R.layout.view_sensitivity_brief_container, group, false)
    }

    /**
     * Public entry: asks the view model for the detail of gameId; the result comes back through
     * the gameDetail observer into the private overload.
     */
    fun goGameDetail(gameId:String){
        mViewModel.getGameDetail(gameId)
    }

    private fun goGameDetail(bean: GameAssistBean) {
        // Only default assists open a detail screen, but every click is reported with the assist
        // name.
        if (GameAssistUtil.isDefaultAssist(bean)) {
            addPluginDetailFragment(bean)
        }
        HiidoReporter.reportAssistClick(bean.name)
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun goPermissionGuide() {
        // A pending game-mode bean means the guide is already under way, so it is not opened
        // twice; the switch listener sets the bean only after this call returns.
        if (mGameModeAssistBean != null || context == null) {
            return
        }
        val nm = context?.getSystemService(Context.NOTIFICATION_SERVICE)
        if (nm !is NotificationManager) {
            return
        }
        var result = true
        // result stays true when access is already granted; opening settings sets it false even if
        // no activity resolves the intent, and only an exception sets it true, which skips the
        // guide.
        if (!nm.isNotificationPolicyAccessGranted) {
            result = try {
                val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(intent)
                }
                false
            } catch (e: Throwable) {
                e.printStackTrace()
                true
            }
        }
        if (!result) {
            // Registers a guide view and starts the transparent activity as a new task, with the
            // switch flag and the guide's description and button texts.
            val guideView = GuideViewBuilder(context, null)
            GuideRegistry.getInstance().register(
                0,
                GuideInfo(
                    0,
                    guideView
                )
            )
            val intent = Intent(context, ToastTransparentActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("need_switch", true)
            intent.putExtra(
                "float_type",
                0
            )
            intent.putExtra("onekey_desc", getString(R.string.ff_gamemode_permission_guide_desc))
            intent.putExtra("onekey_button", getString(R.string.ff_gamemode_permission_guide_button))
            startActivity(intent)
        }
    }

    private fun initEvent() {
        requireView().findViewById<Button>(R.id.fragment_game_detail_tv_launch).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.fragment_game_detail_tv_uninstall).setOnClickListener(this)
        // If the header has no banner view this stays null and the banner observer has nothing to
        // update.
        mHeadBannerView = mHeaderView?.findViewById(R.id.bannerView)

        requireView().findViewById<RecyclerView>(R.id.fragment_game_detail_rcv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // When the state becomes 1, the hint is hidden if saveShowScrollHint returns true;
                // later scrolls leave it as it is.
                when (newState) {
                    1 -> {
                        if (ScrollHintUtil.saveShowScrollHint()) requireView().findViewById<ConstraintLayout>(R.id.fragment_game_detail_cl_scroll_hint).visibility = View.GONE
                    }
                }
            }
        })

        // Every SensitivityMoreEvent opens the sensitivity detail with the event's list, on the
        // main thread; the subscription is handed to addDisposable.
        val d = RxBus.getDefault().register(SensitivityMoreEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<SensitivityMoreEvent> {
                override fun accept(it: SensitivityMoreEvent) {
                    addSensitivityFragment(it.list)
                }
            })
        addDisposable(d)
    }


    /**
     * launchGame, preLaunchGame and onLaunchClick each just forward, ending in addLaunchFragment.
     */
    private fun launchGame() {
        preLaunchGame()
    }

    private fun preLaunchGame() {
        onLaunchClick()
    }

    private fun onLaunchClick() {
        addLaunchFragment()
    }

    private fun addLaunchFragment() {
        val pkgName = GameDataUtil.freeFirePkgName
        val appName = getString(R.string.freefire_name)
        // The game is launched through the launch view model; its loading status is what the
        // observer in initViewModel turns into a StopAnimationEvent.
        mAppLaunchViewModel.launchApp(false, pkgName, appName,true)
    }

    /**
     * Collects what LaunchActivity receives: the sensitivity assist when a real sensitivity is
     * selected, default assists that are both enabled and checked, and the highlight assist from
     * the highlights tab.
     */
    private fun getCheckedAssistOnLaunch(): ArrayList<GameAssistBean> {
        val checkedList = ArrayList<GameAssistBean>()
        val totalList = (listAdapter.getInnerAdapter() as GameAssistAdapter).getData()
        for (i in totalList.indices) {
            if (GameAssistUtil.isSensitivityAssist(totalList[i])) {
                val primaryID = MultiProcessSharedPref.getInstance().getString("SENSITIVITY_SELECTED_ID_KEY",
                    "NONE_SLECTED_ID")
                Logger.info(TAG,"selectedID = $primaryID")
                // NONE_SLECTED_ID is the fallback when nothing is stored; a stored id equal to the
                // hash string of the disable phrase also keeps the sensitivity assist out.
                if (primaryID != "NONE_SLECTED_ID" && primaryID != "Disable sensitivity configuration".hashCode().toString()) {
                    checkedList.add(totalList[i])
                }
            }
            if (GameAssistUtil.isDefaultAssist(totalList[i]) && totalList[i].enable && totalList[i].checked) {
                checkedList.add(totalList[i])
            }
        }
        // highlight recording
        (fragmentManager?.findFragmentByTag(getString(R.string.tab_highlights_name)) as? HomeHighlightsTabFragment)?.getHighlightAssistBean()?.run {
            // The gameAssists observer removes the highlight assist from this list's data, so it
            // is taken from the highlights tab, found by its tab title used as tag.
            if (enable && checked) {
               checkedList.add(this)
            }
        }
        // Sorted by the beans' own ordering, largest first, into a new list.
        return ArrayList<GameAssistBean>(checkedList.sortedDescending())
    }

    override fun onClick(v: View) {
        // Example: the first and second clicks may wait for a splash ad; the third makes the count
        // 3 and runs at once, as do all later clicks.
        tryAdsCount++
        if (tryAdsCount > 2) {
            onClickInner(v)
            return
        }
        val splashAdsAddon = MultiProcessSharedPref.getInstance().getBoolean("splash_ads_addon", false)
        if (mGameHomeFragment != null) {
            // The ad is tried only when splash_ads_addon is stored true and the home has not shown
            // a splash ad yet; without a home the click runs at once.
            if (splashAdsAddon && !mGameHomeFragment!!.splashAdsShow) {
                AdsManager.getInstance().loadAndShow(this@HomeAssistTabFragment,AdsModel(AdsSiteId.Splash,null),SplashAdsCallback(mGameHomeFragment!!,this,splashAdsAddon,v))
            } else {
                onClickInner(v)
            }
        } else {
            onClickInner(v)
        }
    }

    private fun onClickInner(v: View) {
        // The launch button reports an event, starts play and reports the launch; the install
        // button opens the store.
        when (v.id) {
            R.id.fragment_game_detail_tv_launch -> {
                context?.run {
                    AppsFlyerImpl.getInstance().reportAppsFlyerEvent(this,"launch_game_event")
                }
                onGamePlay()
                reportLaunchApp()
            }
            R.id.fragment_game_detail_tv_uninstall -> downloadAppClick()
        }
    }

    private fun downloadAppClick() {
        context?.run {
            LaunchUtil.launchAppMarketAction(this, GameDataUtil.freeFirePkgName, null)
        }
    }

    private fun onGamePlay() {
        val permissionList = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The second o.a call, with a callback that always returns true, is made only when the
        // first returns false; play starts right after in both cases.
        if(!o.a(permissionList,false)){
            o.a(context,false,permissionList, PermissionResultCallback(this))
        }
        onGamePlayInner()
    }

    private fun onGamePlayInner(){
        val info = mViewModel.gameInfo.value
        // Missing game info counts as the virtual path; only info with virtualOpen false launches
        // the installed game directly, by its literal package name.
        if (info == null || info.virtualOpen) {
            // When both checks hold, the install dialog replaces the launch and nothing else is
            // started.
            if (com.lody.virtual.client.env.e.d() && needInstall32ShellApk()) {
                show32BitApkInstallDialog()
                return
            }

            // LaunchActivity is started with the checked assists before the launch view model is
            // asked to launch.
            launchOtherGame()
            launchGame()
        } else {
            context?.run {
                LaunchUtil.launchGame(this, "com.dts.freefireth")
            }
        }
    }


    private fun addSensitivityFragment(list: ArrayList<SensitivityBean>) {
        val ctx = context
        val bundle = Bundle()
        // The detail screen reads the list from ARGS_SENSITIVITY_LIST, hosted in a
        // WrapFragmentActivity.
        bundle.putParcelableArrayList("ARGS_SENSITIVITY_LIST", list)
        WrapFragmentActivity.start(ctx, SensitivityDetailFragment::class.java, bundle)
    }

    private fun addPluginDetailFragment(bean: GameAssistBean) {
        val ctx = context
        val bundle = Bundle()
        // Detail screen keyed by the assist's id and name.
        bundle.putString("GAME_ID_KEY", bean.id)
        bundle.putString("GAME_NAME_KEY",bean.name)
        WrapFragmentActivity.start(ctx, PluginDetailFragment::class.java, bundle)
    }

    private fun launchOtherGame() {
        val activity = activity
        activity?.run {
            LaunchActivity.startLaunch(this, getCheckedAssistOnLaunch())
        }
    }

    private fun saveCheckedData(bean: GameAssistBean,checked: Boolean) {
        mViewModel.saveCheckedData(bean,checked)
    }

    private fun obtainViewModel(): GameDetailViewModel {
        // Scoped to the parent fragment when there is one, so the parent and its other children
        // asking for it get the same view model; otherwise scoped to this fragment.
        val fragment = parentFragment ?: this
        return ViewModelProviders.of(fragment, GameDetailViewModelFactory.getInstance(requireActivity(), requireActivity().application)).get(GameDetailViewModel::class.java)
    }

    private fun obtainAppLaunchViewModel():AppLaunchViewModel{
        // Scoped to this fragment only.
        return ViewModelProviders.of(this, AppLaunchViewModelFactory.getInstance(requireContext())).get(AppLaunchViewModel::class.java)
    }

    private fun initViewModel() {
        mViewModel = obtainViewModel()
        mViewModel.isLoadingData.observe(viewLifecycleOwner, Observer {
            if (!isFragmentAlive()) {
                return@Observer
            }
            it?.run {
                if (this) {

                }
            }
        })
        mViewModel.gameAssists.observe(viewLifecycleOwner, Observer {
            if (!isFragmentAlive()) {
                return@Observer
            }
            if (it != null) {
                // The highlight recorder assist is left out of this list; at launch the highlights
                // tab supplies it.
                val filterList = it.filter { gameAssistBean ->  gameAssistBean.id != "tool_highlightrecorder" }
                (listAdapter.getInnerAdapter() as GameAssistAdapter).setData(filterList)
                listAdapter.notifyDataSetChanged()
            }
        })

        mViewModel.gameDetail.observe(viewLifecycleOwner, Observer {
            if (!isFragmentAlive()) {
                return@Observer
            }
            it?.run {
                // The private overload decides whether a detail screen opens.
                goGameDetail(this)
            }
        })
        mViewModel.gameBanners.observe(viewLifecycleOwner, Observer {
            if (!isFragmentAlive()) {
                return@Observer
            }
            // Null or empty banners hide the banner view.
            if (it != null && !it.isEmpty()) {
                mHeadBannerView?.setData(it)
                mHeadBannerView?.visibility = View.VISIBLE
            } else {
                mHeadBannerView?.visibility = View.GONE
            }
        })
        // The loads start after every observer is attached, so their results reach the views.
        mViewModel.getGameAssists()
        mViewModel.getShareContent()
        mViewModel.getSignSituation()
        mViewModel.getGameBanners()

        mAppLaunchViewModel = obtainAppLaunchViewModel()
        mAppLaunchViewModel.getLoadingStatueLiveData().observe(viewLifecycleOwner,Observer{
            if(!isFragmentAlive()){
                return@Observer
            }
            // A null status, or one not loading, stops the launch animation through the bus.
            if(it == null || !it.isLoading()){
                RxBus.getDefault().post(StopAnimationEvent())
            }
        })
    }


    private fun reportLaunchApp() {
        // Active features are joined with #: for example a and b build a#b#, and the last
        // character is cut to give a#b; no features leave an empty string.
        val activeFeatures = AssistFeatureManager.getActiveFeatures(null)
        var features = ""
        if (!activeFeatures.isEmpty()) {
            for (str in activeFeatures) {
                features += str + "#"
            }
            features = features.substring(0, features.length - 1)
        }
        // Default_Sensitivity is reported when no sensitivity id is stored.
        val sensitivityID = MultiProcessSharedPref.getInstance().getString("SENSITIVITY_SELECTED_ID_KEY","Default_Sensitivity")
        val version = BasicConfig.getInstance().appVersion
        HiidoReporter.reportLaunchApp(features, sensitivityID!!,version)
    }

    private fun show32BitApkInstallDialog(){
        // Shown only while attached, because requireActivity would throw otherwise.
        if (isAdded) {
            val dialog = DialogCommentUtils.showMiddleDialog(requireActivity(), R.layout.version_update_dialog)
            dialog.setCancelable(false)
            // Back presses and outside taps do not close it; the button does.
            dialog.findViewById<Button>(R.id.updateButton)!!.setOnClickListener(UpdateDialogClick(dialog,this))

            dialog.findViewById<TextView>(R.id.titleView)!!.text = getString(R.string.fd_ff_32_bit_apk_install_dialog_title)
            dialog.findViewById<TextView>(R.id.contentView)!!.text = getString(R.string.fd_ff_32_bit_apk_install_dialog_summary)
            dialog.findViewById<Button>(R.id.updateButton)!!.text = getString(R.string.fd_ff_32_bit_apk_install_dialog_button)
            // Fixed width of 328 dp converted to pixels; the height wraps the content.
            dialog.window?.setLayout(DpUtils.dpToPx(328f), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun needInstall32ShellApk(): Boolean {
        // True only when a.a on the game package and VCore.get().Q() both return false.
        return !(com.lody.virtual.server.bit64.a.a(GameDataUtil.freeFirePkgName) || VCore.get().Q())
    }

    private fun showActivityNoticeDialog(bean: ActivityNoticeBean?) {
        // Nothing happens without a notice or a context.
        if (bean == null || context == null) {
            return
        }
        val dialog = DialogCommentUtils.showMiddleDialog(requireContext(), R.layout.activity_notice_dialog)
        HiidoReporter.reportActivityNotice(mapOf("key1" to "2", "key2" to bean.link))
        // The notice is marked shown as soon as the dialog opens, before the user answers it.
        mViewModel.setActivityNoticeShow(bean.id)
        dialog.setCancelable(false)
        val picUrl = bean.picUrl
        val imageView = dialog.findViewById<ImageView>(R.id.activity_pic)!!
        loadImageFromUrl(dialog.context, picUrl, imageView)

        // Confirm and close use the home fragment's listeners, which take the notice bean in two
        // places.
        dialog.findViewById<TextView>(R.id.confirmBtn)!!.setOnClickListener(GameHomeFragment.ConfirmClickListener(dialog,bean,mGameHomeFragment,bean))
        dialog.findViewById<ImageView>(R.id.closeBtn)!!.setOnClickListener(GameHomeFragment.CloseClickListener(dialog,bean,mGameHomeFragment,bean))
    }



    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * An assist's switch: the choice is saved; switching game mode on without notification policy
     * access opens the access settings and its guide (onResume reverts it if still not granted).
     */
    private class InnerCheckedListener(val adapter: GameAssistAdapter, val fragment: HomeAssistTabFragment, val group: ViewGroup) :
        (SwitchButton, GameAssistBean, Int, Boolean) -> Unit {
        override fun invoke(view: SwitchButton, data: GameAssistBean, position: Int, isChecked: Boolean) {
            // The bean is changed in place as well as saved, so the list keeps the value without a
            // reload.
            data.checked = isChecked
            fragment.saveCheckedData(data, isChecked)
            // Only the game-mode assist, switched on without access, starts the guide, and its
            // bean is kept for onResume.
            if (isChecked && data.id == "tool_gamemode" && !GameDetailViewModel.checkNotificationPermission(group.context)) {
                fragment.goPermissionGuide()
                fragment.mGameModeAssistBean = data
            }
        }
    }

    /** The storage permission asked before a launch; the launch does not wait for the answer. */
    private class PermissionResultCallback(val fragment: HomeAssistTabFragment) : o.Callback {
        override fun onResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean = true
    }

    /** The 32-bit support dialog's button: closes it and installs the bundled package. */
    private class UpdateDialogClick(val dialog: Dialog, val fragment: HomeAssistTabFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
            AssetApkInstaller.startInstall()
        }
    }

    /**
     * The splash ad before a launch or download click: once it is shown the home shows no other;
     * the click goes on when the ad is dismissed, or at once when none can be loaded or shown.
     */
    private class SplashAdsCallback(
        val gameHomeFragment: GameHomeFragment,
        val fragment: HomeAssistTabFragment,
        val splashAdsAddon: Boolean,
        val view: View
    ) : AdsShowLoadHandlerImpl() {
        private var clickDone = false

        private fun goOn() {
            // clickDone lets only the first of dismiss, load fail, timeout or show fail continue
            // the click, and only while the fragment is still added.
            if (!clickDone && fragment.isAdded) {
                clickDone = true
                fragment.onClickInner(view)
            }
        }

        override fun onShow(adsModel: AdsModel) {
            // Marks the home so later clicks skip the splash ad.
            gameHomeFragment.splashAdsShow = true
        }

        override fun onDismiss(adsModel: AdsModel) = goOn()

        override fun onLoadFail(adsModel: AdsModel, error: Any?) = goOn()

        override fun onLoadTimeout(adsModel: AdsModel) = goOn()

        override fun onShowFail(adsModel: AdsModel, error: Any?) = goOn()
    }
}
