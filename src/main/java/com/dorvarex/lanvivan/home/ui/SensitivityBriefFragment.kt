/*
 * Shows a horizontal list of sensitivity entries loaded through SensitivityViewModel, with a child
 * SensitivityValueFragment that displays the selected entry. Selection reaches the adapter's
 * mSelectedId and the child's updateSensitivity from three places: list taps, fresh LiveData lists
 * and SensitivityChangedEvent messages on RxBus. The "more" button posts the current list as a
 * SensitivityMoreEvent and then listens for change events coming back. When a shared-pref flag is
 * on and a host GameHomeFragment is set, a splash ad may be shown before that happens.
 */
package com.dorvarex.lanvivan.home.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lanvivan.ads.AdsManager
import com.lanvivan.ads.base.IAdsShowHandler as AdsShowHandler
import com.lanvivan.ads.model.AdsModel
import com.lanvivan.ads.model.AdsSiteId
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.hiido.HiidoReporter
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.DpUtils
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.home.adapter.SensitivityBriefAdapter
import com.dorvarex.lanvivan.home.event.SensitivityChangedEvent
import com.dorvarex.lanvivan.home.event.SensitivityMoreEvent
import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean
import com.dorvarex.lanvivan.home.viewmodel.SensitivityViewModel

import kotlinx.android.synthetic.main.fragment_sensitivity_brief.*

import ads.impl.base.SensitivityViewModelFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class SensitivityBriefFragment : BaseFragment() {
    companion object {
        val TAG: String = SensitivityBriefFragment::class.java.simpleName!!
        fun newInstance() = SensitivityBriefFragment()
    }

    private lateinit var mAdapter: SensitivityBriefAdapter

    private lateinit var mSensitivityViewModel: SensitivityViewModel

    var mGameHomeFragment: GameHomeFragment? = null

    private var mSensitivityValueFragment: SensitivityValueFragment? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sensitivity_brief, container, false)
    }

    /**
     * The order matters: initHorRcv reads the selected id from the view model, and the observers
     * set up in initViewModel use mAdapter and the child fragment, so both must exist before data
     * is requested.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mSensitivityViewModel = obtainViewModel()
        initEvent()
        initView()
        initViewModel()
    }

    private fun initEvent() {
        // The ad runs at most once per host, because splashAdsShow is set to true before showAds
        // is called. While the ad is up, moreClick waits for onDismiss or onShowFail. With no host
        // fragment, the second check calls moreClick directly.
        sensitivity_brief_tv_more.setOnClickListener {
            val showAds = MultiProcessSharedPref.getInstance().getBoolean("splash_ads_addon", false)
            if (mGameHomeFragment != null) {
                // When the add-on is enabled, a splash ad is shown once before the full list opens
                if (showAds && mGameHomeFragment?.splashAdsShow == false) {
                    mGameHomeFragment?.splashAdsShow = true
                    AdsManager.getInstance().showAds(this, AdsModel(AdsSiteId.Splash, null)
                            , object : AdsShowHandler {
                        override fun onShow(adsModel: AdsModel) {
                            HiidoReporter.reportEvent("4", 0L, "1")
                        }

                        override fun onDismiss(adsModel: AdsModel) {
                            moreClick()
                        }

                        override fun onShowFail(adsModel: AdsModel, extra: Any?) {
                            moreClick()
                            HiidoReporter.reportEvent("6", 0L, "1")
                        }

                        override fun onClick(adsModel: AdsModel) {
                        }
                    })
                } else {
                    moreClick()
                }
            }
            if (mGameHomeFragment == null) {
                moreClick()
            }
        }
    }

    /**
     * The adapter's own list is posted, cast rather than copied. The subscription is then tied to
     * the fragment through addDisposable.
     */
    private fun moreClick() {
        HiidoReporter.reportMoreClick()
        RxBus.getDefault().post(SensitivityMoreEvent(mAdapter.getData() as ArrayList<SensitivityBean>))
        addDisposable(RxBus.getDefault().register(SensitivityChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<SensitivityChangedEvent> {
                    // Events that arrive while isFragmentAlive reports false are dropped, so no
                    // views are touched.
                    if (!isFragmentAlive()) {
                        return@Consumer
                    }
                    mAdapter.mSelectedId = it.sensitivityBean.id
                    mAdapter.notifyDataSetChanged()
                    // The event's position is used as an index into the list shown here, which
                    // matches only if the receiver kept the order of the posted list.
                    sensitivity_brief_hor_rcv.scrollToPosition(it.position)
                    mSensitivityValueFragment?.updateSensitivity(it.sensitivityBean)
                }))
    }

    /**
     * This needs both context and activity, so it must run while the fragment is attached, or the
     * !! operators throw.
     */
    private fun obtainViewModel(): SensitivityViewModel =
            ViewModelProviders.of(this, SensitivityViewModelFactory.getInstance(context!!, activity!!.application))
                    .get(SensitivityViewModel::class.java)

    private fun initViewModel() {
        // Apart from the alive and null guard, loading-state changes currently have no effect on
        // the view.
        mSensitivityViewModel.isLoadingData.observe(viewLifecycleOwner, Observer<Boolean?> {
            if (!isFragmentAlive() || it == null) {
                return@Observer
            }

        })

        mSensitivityViewModel.sensitivityList.observe(viewLifecycleOwner, Observer<ArrayList<SensitivityBean>> { sensitivityList ->
            if (!isFragmentAlive() || sensitivityList == null) {
                return@Observer
            }
            // An incoming list equal to the one already shown is skipped.
            if (mAdapter.getData() == sensitivityList) {
                return@Observer
            }
            // The list is refilled in place because the adapter keeps and renders this same list
            // object. The selected id is then read again from the view model.
            mAdapter.getData().clear()
            mAdapter.getData().addAll(sensitivityList)
            mAdapter.mSelectedId = mSensitivityViewModel.getSelectedSensitivityId()
            mAdapter.notifyDataSetChanged()
            // The loop finds the index of the selected id. For example, with ids [3, 7, 9] and
            // selected id 7, it scrolls to position 1 and pushes entry 7 to the child. If no id
            // matches, there is no scroll and the child is not updated.
            for (i in sensitivityList.indices) {
                if (sensitivityList[i].id != mSensitivityViewModel.getSelectedSensitivityId()) {
                    continue
                }
                sensitivity_brief_hor_rcv.scrollToPosition(i)
                onSelectedSensitivityChanged(sensitivityList[i], i)
                break
            }
        })

        // The load is requested only after both observers are registered, so its results are
        // observed.
        mSensitivityViewModel.getSensitivityData()
    }

    private fun initView() {
        initValueFragment()
        initHorRcv()
    }

    private fun initValueFragment() {
        // An existing child with the same tag is reused after recreation, so a second copy is
        // never added.
        mSensitivityValueFragment = childFragmentManager.findFragmentByTag(SensitivityValueFragment.TAG) as? SensitivityValueFragment
                ?: SensitivityValueFragment.newInstance()
        if (!mSensitivityValueFragment!!.isAdded) {
            // commitNow adds the child synchronously, before the list observer can call
            // updateSensitivity on it.
            childFragmentManager.beginTransaction().add(R.id.sensitivity_brief_value_fl, mSensitivityValueFragment!!, SensitivityValueFragment.TAG).commitNow()
        }
    }

    private fun initHorRcv() {
        mAdapter = SensitivityBriefAdapter(activity!!, arrayListOf(), mSensitivityViewModel.getSelectedSensitivityId())
        mAdapter.onItemClickListener = setOnItemClickListener@{ holder, item, position ->
            if (!isFragmentAlive()) {
                return@setOnItemClickListener
            }
            // Once the child is ready, a tap animates the selection from the previous holder. It
            // then records the holder and position, saves the choice, updates the child and
            // reports it. Before the child is ready, only the id is stored and saved, with no
            // animation, no child update and no notifyDataSetChanged.
            if (mSensitivityValueFragment!!.isReady()) {
                val selectedGroup = holder.getView(R.id.sensitivity_brief_iv_mask) as ImageView
                // A visible mask marks the item that is already selected, so tapping it again does
                // nothing.
                if (selectedGroup.visibility == View.VISIBLE) {
                    return@setOnItemClickListener
                }
                mAdapter.doSelectedAnimation(mAdapter.mPreSelectedHolder, holder)
                mAdapter.mSelectedId = item.id
                mAdapter.mPreSelectedHolder = holder
                mAdapter.mPreSelectedPosition = position
                mSensitivityViewModel.saveSelectedSensitivityId(item, "1")
                onSelectedSensitivityChanged(item, position)
                HiidoReporter.reportSensitivitySelected(mAdapter.mSelectedId)
            } else if (mAdapter.mSelectedId != item.id) {
                mAdapter.mSelectedId = item.id
                mSensitivityViewModel.saveSelectedSensitivityId(item, "1")
            }
        }

        sensitivity_brief_hor_rcv.adapter = mAdapter
        sensitivity_brief_hor_rcv.layoutManager = LinearLayoutManager(activity!!, OrientationHelper.HORIZONTAL, false)
        // Every item, the first included, gets a 12dp gap on its left side and none on its right.
        sensitivity_brief_hor_rcv.addItemDecoration(HorizontalItemDecoration(DpUtils.dp2px(12f)))
    }

    /**
     * Every selection change reaches the child only through this method. A null child is skipped.
     */
    private fun onSelectedSensitivityChanged(sensitivityBean: SensitivityBean, position: Int) {
        mSensitivityValueFragment?.updateSensitivity(sensitivityBean)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class HorizontalItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            parent.getChildAdapterPosition(view)
            outRect.left = space
        }
    }
}
