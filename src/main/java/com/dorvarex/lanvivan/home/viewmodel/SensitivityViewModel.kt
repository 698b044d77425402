/*
 * Loads the sensitivity list in the background and publishes it to the UI with a built-in
 * "Default" entry always at index 0. It also keeps one selected sensitivity id in companion state
 * shared by all instances and saved in a multi-process preference. getSensitivityData fetches the
 * list, prepends the placeholder off the main thread, and then on the main thread reconciles the
 * saved selection before publishing the list. A connectivity receiver registered at construction
 * refetches whenever the last result came from assets, cache or an error. onCleared disposes
 * pending work and unregisters that receiver.
 */
package com.dorvarex.lanvivan.home.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.text.TextUtils
import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.common.SingleLiveEvent
import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean
import com.dorvarex.lanvivan.utils.NetworkListener
import io.reactivex.disposables.CompositeDisposable
import ads.impl.base.SensitivityFetcher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SensitivityViewModel(val context : Context, application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * Held in the companion, so it outlives this ViewModel and is updated by both
         * updateSensitivityId and saveSelectedSensitivityId.
         */
        var sSelectedSensitivity: SensitivityBean? = null

        private val TAG = SensitivityViewModel::class.java.simpleName

        /**
         * In-memory cache of the saved id; while it is empty, getSelectedSensitivityId reads the
         * preference and fills it.
         */
        private var mSelectedId = ""

        const val NONE_SELECTED_ID = "NONE_SLECTED_ID"
        const val DISABLE_SENSITIVITY_CONFIGURATION = "Disable sensitivity configuration"
        const val DISABLE_TITLE = "Default"

        //from 详情页
        const val FROM_SENSITIVITY_DETAIL = "3"
        //from 高级-默认
        const val FROM_DEFAULT = "2"
        //from 首页
        const val FROM_HOME_PAGE = "1"

        var sSelectedFrom = FROM_SENSITIVITY_DETAIL

        /**
         * Matches only the placeholder built by addFirstSensitivityData, because both derive the
         * id from the same constant's hashCode.
         */
        fun isDefaultSensitivity(sensitivityBean: SensitivityBean)
                = sensitivityBean.id == DISABLE_SENSITIVITY_CONFIGURATION.hashCode().toString()
    }

    private val compositeDisposable = CompositeDisposable()

    //当前ViewModel中持有的敏感度数据
    val sensitivityList = MutableLiveData<ArrayList<SensitivityBean>>()

    val isLoadingData = SingleLiveEvent<Boolean>()

    /**
     * Holds the message of the last successful result, or "DATA_FROM_ERROR" after a failure; the
     * network callback uses it to decide whether to refetch.
     */
    private var dataFrom = ""

    private val networkListener = NetworkListener()

    /**
     * The receiver registered here is unregistered in onCleared, so each instance must be cleared
     * exactly once.
     */
    init {
        registerNetWorkBroadcastReceiver()
    }

    private fun registerNetWorkBroadcastReceiver() {
        context.registerReceiver(networkListener, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        networkListener.setOnNetworkAvailable {
            Logger.d(TAG, "registerNetWorkBroadcastReceiver onNetworkAvailable ,dataFrom = $dataFrom")
            // Data from any other source is not refetched when the network returns.
            if (dataFrom == "DATA_FROM_ASSETS" || dataFrom == "DATA_FROM_ERROR" || dataFrom == "DATA_FROM_CACHE") {
                getSensitivityData()
            }
        }

        networkListener.setOnNetworkUnavailable {
            Logger.d(TAG, "registerNetWorkBroadcastReceiver onNetworkUnavailable ,dataFrom = $dataFrom")
        }
    }

    /**
     * Mutates the given list in place, so the caller's list itself gains the entry at index 0.
     */
    private fun addFirstSensitivityData(data: ArrayList<SensitivityBean>) {
        data.add(0, SensitivityBean(DISABLE_SENSITIVITY_CONFIGURATION.hashCode().toString(), DISABLE_TITLE, "", "-1", "",
                -1, -1, -1, -1, -1))
    }

    fun getSensitivityData() {
        isLoadingData.value = true
        compositeDisposable.add(SensitivityFetcher.fetchData(2)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map {
                    Logger.d(TAG, "getSensitivityData data.message = ${it.message} ,data = $it")
                    // The placeholder is added on the list before it is published, so observers
                    // never see it without index 0.
                    val list = it.data as ArrayList<SensitivityBean>
                    addFirstSensitivityData(list)
                    it
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.d(TAG, "getSensitivityData data.message = ${it.message} ,data = $it")
                    isLoadingData.value = false
                    // The selection is reconciled before observers see the new list.
                    updateSensitivityId(it.data as ArrayList<SensitivityBean>)
                    sensitivityList.value = it.data
                    dataFrom = it.message
                }, {
                    isLoadingData.value = false
                    dataFrom = "DATA_FROM_ERROR"
                    it.printStackTrace()
                    Logger.e(TAG," getDataError, error msg = ${it.message}")
                }))
    }

    /**
     * Index 0 is always the placeholder, so the fallback picks index 1; a list holding only the
     * placeholder leaves the selection unchanged.
     */
    private fun updateSensitivityId(list: ArrayList<SensitivityBean>) {
        if (getSelectedSensitivityId() == NONE_SELECTED_ID) {
            if (list.size > 1) {
                val selectedSensitivity = list[1] //默认选中禁用项之后的第一项
                saveSelectedSensitivityId(selectedSensitivity)
            }
        } else {
            // With the list [Default, A, B] and a saved id "X" that is absent, no match is found
            // and A is saved as the new selection.
            var matchSavedSensitivity = false
            list.forEach {
                if (getSelectedSensitivityId() == it.id) {
                    // A match only refreshes the in-memory bean and does not write to the
                    // preference.
                    sSelectedSensitivity = it
                    matchSavedSensitivity = true
                }
            }
            if (!matchSavedSensitivity && list.size > 1) {
                val selectedSensitivity = list[1]
                saveSelectedSensitivityId(selectedSensitivity)
            }
        }
    }

    fun getSelectedSensitivityId(): String {
        if (TextUtils.isEmpty(mSelectedId)) {
            val selectedId = MultiProcessSharedPref.getInstance()
                    .getString("SENSITIVITY_SELECTED_ID_KEY", NONE_SELECTED_ID)!!
            mSelectedId = selectedId
        }
        return mSelectedId
    }

    /**
     * Updates the companion fields and the preference together, so later calls to
     * getSelectedSensitivityId return this id without reading the preference.
     */
    fun saveSelectedSensitivityId(selectedSensitivityBean: SensitivityBean, fromHome: String = FROM_SENSITIVITY_DETAIL) {
        sSelectedFrom = fromHome
        sSelectedSensitivity = selectedSensitivityBean
        mSelectedId = selectedSensitivityBean.id
        MultiProcessSharedPref.getInstance()
                .putString("SENSITIVITY_SELECTED_ID_KEY", mSelectedId)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops a pending fetch from writing LiveData after the ViewModel is cleared.
        compositeDisposable.clear()
        context.unregisterReceiver(networkListener)
    }

}
