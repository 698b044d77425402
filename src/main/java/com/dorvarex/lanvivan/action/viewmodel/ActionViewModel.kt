/*
 * Drives a seven-day sign-in screen. It builds seven day records, each with a state (1 normal, 2
 * current, 3 checked) and a matching drawable. It exposes them through LiveData, together with the
 * sign-in outcome and a today-signed flag. getSignRecordData fetches the server's sign situation
 * on an IO thread, maps it to records and publishes them on the main thread. signIn reports a
 * sign-in, posts a SignResultEvent on RxBus and sets the result. Every subscription goes into one
 * CompositeDisposable, which onCleared clears, while initDefaultSignRecordData gives all-normal
 * records without any request.
 */
package com.dorvarex.lanvivan.action.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.util.Log
import ads.impl.base.ActionDataRepository
import ads.impl.base.ActionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.dorvarex.lanvivan.action.bean.SignRecordBean
import com.dorvarex.lanvivan.action.repo.bean.SignSituation
import com.dorvarex.lanvivan.basesdk.http.CommonModel
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.home.event.SignResultEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

public class ActionViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val TAG = "ActionViewModel"
    }

    /**
     * The three drawable arrays are read at day - 1 by getDrawable, so each needs seven entries in
     * day order.
     */
    private val signDrawableNormal = intArrayOf(R.drawable.sign_normal_1, R.drawable.sign_normal_2, R.drawable.sign_normal_3,
            R.drawable.sign_normal_4, R.drawable.sign_normal_5, R.drawable.sign_normal_6, R.drawable.sign_normal_7)

    private val signDrawableCurrent = intArrayOf(R.drawable.sign_current_1, R.drawable.sign_current_2, R.drawable.sign_current_3,
            R.drawable.sign_current_4, R.drawable.sign_current_5, R.drawable.sign_current_6, R.drawable.sign_current_7)

    private val signDrawableChecked = intArrayOf(R.drawable.sign_checked_1, R.drawable.sign_checked_2, R.drawable.sign_checked_3,
            R.drawable.sign_checked_4, R.drawable.sign_checked_5, R.drawable.sign_checked_6, R.drawable.sign_checked_7)

    private val compositeDisposable = CompositeDisposable()

    private val signRecordData = MutableLiveData<List<SignRecordBean>>()
    private val signResult = MutableLiveData<Boolean>()
    private val signedToday = MutableLiveData<Boolean>()

    private fun Disposable.addTo(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(this)
    }

    override fun onCleared() {
        // clear() disposes pending requests so their callbacks stop touching this model's
        // LiveData, while the container itself stays reusable.
        compositeDisposable.clear()
        super.onCleared()
    }

    fun getSignRecord(): MutableLiveData<List<SignRecordBean>> {
        return signRecordData
    }

    fun getSignResult(): MutableLiveData<Boolean> {
        return signResult
    }

    fun isTodaySigned(): MutableLiveData<Boolean> {
        return signedToday
    }

    /**
     * Index 0..6 becomes day 1..7, and the same index picks the normal drawable, so the result is
     * seven records all in state 1.
     */
    fun initDefaultSignRecordData() {
        val records = mutableListOf<SignRecordBean>()

        (0..6).forEach { index ->
            val item = SignRecordBean().apply {
                day = index + 1
                state = 1   // normal
                drawableId = signDrawableNormal[index]
            }
            records.add(item)
        }
        signRecordData.value = records
    }

    fun getSignRecordData() {
        // Both subscribeOn and the first observeOn use IO, so map runs off the main thread; that
        // is why signedToday uses postValue there, while signRecordData is set directly only after
        // switching to the main thread.
        val record = ActionDataRepository.getSignRecord(ActionUtils.getTimeZone())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map{ t: CommonModel<SignSituation?> ->

                    val result = mutableListOf<SignRecordBean>()

                    // When data is null, map returns an empty list, so signRecordData becomes
                    // empty and signedToday keeps its previous value.
                    t.data?.let {
                        Log.i(TAG, it.toString())
                        signedToday.postValue(it.todaySigned == 1)
                        for (index in 1..7){
                            val bean = SignRecordBean().apply {
                                day = index
                                // With signDays = 3, days 1–3 are checked (3), day 4 is current
                                // (2) and days 5–7 are normal (1); with signDays = 7, all are
                                // checked and no day is current.
                                state = when {
                                    index <= it.signDays -> {
                                        3 //checked
                                    }
                                    index == it.signDays + 1 -> {
                                        2   //current
                                    }
                                    else -> {
                                        1 // normal
                                    }
                                }
                                drawableId = getDrawable(state, day)
                            }

                            result.add(bean)

                        }
                    }
                    result
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    signRecordData.value = result
                }, SignRecordErrorLogger)

        record.addTo(compositeDisposable)
    }

    /**
     * A state other than 1, 2 or 3 yields -1; day must lie in 1..7 or the array read throws.
     */
    private fun getDrawable(state: Int, day: Int): Int {
        return when(state) {
            1 -> signDrawableNormal[day -1]
            2 -> signDrawableCurrent[day -1]
            3 -> signDrawableChecked[day -1]
            else -> -1
        }
    }

    fun signIn() {
        val reportSign = ActionDataRepository.reportSign(ActionUtils.getTimeZone())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    val result = t.status == 200 || t.status == 0

                    // A status of 200 or 0 counts as success, and the event goes out on RxBus
                    // before signResult is set.
                    RxBus.getInstance().post(SignResultEvent(result))

                    signResult.value = result

                }, {
                    // On failure only signResult is set to false; no SignResultEvent is posted.
                    signResult.value = false
                    Logger.e(TAG, "signIn occurs exception : " + Log.getStackTraceString(it))
                })

        reportSign.addTo(compositeDisposable)

    }

    /**
     * Serves as the error handler for getSignRecordData, logging the stack trace and leaving
     * signRecordData unchanged.
     */
    private object SignRecordErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            logSignRecordError(t)
        }

        private fun logSignRecordError(it: Throwable) {
            Logger.e(TAG, "getSignRecordData occurs exception : " + Log.getStackTraceString(it))
        }

    }


}
