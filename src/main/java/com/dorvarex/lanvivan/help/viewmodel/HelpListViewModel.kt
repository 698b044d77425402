package com.dorvarex.lanvivan.help.viewmodel

import ads.impl.base.HelperListRepository
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import com.dorvarex.lanvivan.basesdk.utils.Logger
import common.HelpItemData
import io.reactivex.disposables.CompositeDisposable

class HelpListViewModel : ViewModel() {

    val helpList = MutableLiveData<ArrayList<HelpItemData>>()

    private val disposables = CompositeDisposable()

    fun loadHelpList(context: Context) {
        disposables.add(HelperListRepository.getHelpListData(context.applicationContext)
            .subscribe({ helpList.value = ArrayList(it) }, { Logger.e(TAG, "loadHelpList failed", it) }))
    }

    override fun onCleared() {
        disposables.clear()
    }

    companion object {
        private const val TAG = "HelpListViewModel"
    }
}
