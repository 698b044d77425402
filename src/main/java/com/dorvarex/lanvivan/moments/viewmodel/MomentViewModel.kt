/*
 * Loads moments grouped into partitions from a local data source and publishes a loading flag, the
 * grouped list and a "used / total" storage string through LiveData. getAllMomentList raises the
 * loading flag, and its callback publishes the result and recomputes the storage string from the
 * sizes of every moment. addTestData saves sample entries in a batch on the io scheduler and logs
 * the outcome on the main thread. Its subscription lives in compositeDisposable until onCleared.
 */
package com.dorvarex.lanvivan.moments.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.os.Environment
import android.os.StatFs
import com.dorvarex.lanvivan.basesdk.utils.Logger
import ads.impl.base.IMomentDataSource
import ads.impl.base.PartitionMoments
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity
import com.dorvarex.lanvivan.objectbox.entity.MomentEntityBox
import ads.impl.base.LoadDataCallback
import ads.impl.base.LocalMomentDataSource
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MomentViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val TAG = "MomentViewModel"

        private const val PATH_TEST_2 = "/sdcard/DCIM/LanviVan/"

        /**
         * 24 * 60 * 60 * 1000 milliseconds, used to date sample entries one day back.
         */
        private const val DAY_IN_MILLIS = 86400000

        private const val KB = 1024
        private const val MB = 1024 * KB
        /**
         * 2^30 still fits in an Int; comparisons against a Long total widen it.
         */
        private const val GB = 1024 * MB
    }

    private val compositeDisposable = CompositeDisposable()

    private val dataRepository: IMomentDataSource = LocalMomentDataSource()
    val loading = MutableLiveData<Boolean>()
    val partitionMoments = MutableLiveData<List<PartitionMoments>>()
    val storageRatio = MutableLiveData<String>()
    /**
     * Computed once, when the ViewModel is built; the helper returns MB, so dividing by 1024
     * truncates to whole GB, e.g. 65536 MB gives "64 GB".
     */
    private val totalStorage = "${getTotalInternalSpaceSize() / 1024} GB"

    override fun onCleared() {
        // Disposes any pending seeding subscription so its logging callback cannot run after the
        // ViewModel is gone.
        compositeDisposable.clear()
        super.onCleared()
    }

    fun addTestData() {
        compositeDisposable.add(
            Observable.create<Boolean> {
                addTestData(it)
            }
                .subscribeOn(Schedulers.io()) //指定被观察者的线程为异步线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // it is true only when saveBatchMoments returned without throwing.
                    Logger.info(TAG, "Add test data ${if(it) "success" else "failed"}")
                }
        )
    }

    fun getAllMomentList() {
        // setValue is used here and in both callbacks, so this call and the callbacks must run on
        // the main thread.
        loading.value = true
        dataRepository.getAllMomentList(object : LoadDataCallback<List<PartitionMoments>> {
            override fun onSuccess(data: List<PartitionMoments>) {
                Logger.info(TAG, "The data is : $data")
                loading.value = false
                partitionMoments.value = data
                calculateStorageRatio(data)
            }

            override fun onFailed(code: Int, error: Throwable) {
                loading.value = false
                // Observers of partitionMoments must accept null after a failure.
                partitionMoments.value = null
                // With null the total stays 0, so the string becomes "0 B / N GB".
                calculateStorageRatio(null)
                Logger.info(TAG, "getAllMomentList occurs error, code $code, and error : $error")
            }
        })
    }

    fun deleteMoments(targets: List<MomentEntity>) {
        // Passes a copy of the list; nothing here republishes partitionMoments, so the list
        // refreshes only after another getAllMomentList call.
        dataRepository.deleteMoments(ArrayList(targets))
    }

    //////////////////////////////////////////
    //////////////private codes///////////////
    //////////////////////////////////////////

    fun calculateStorageRatio(list: List<PartitionMoments>?) {
        var total = 0L
        list?.forEach { group ->
            group.moments.forEach {
                total += it.size
            }
        }
        // Integer division truncates, e.g. 1536000 bytes is at least MB but below GB, so it shows
        // as 1536000 / 1048576 = "1 MB".
        val used = when {
            total < KB -> { "$total B"}
            total < MB -> { "${total / KB} KB"}
            total < GB -> { "${total / MB} MB"}
            else -> { "${total / GB} GB"}
        }

        // Produces text such as "1 MB / 64 GB".
        storageRatio.value = "$used / $totalStorage"
    }

    // Sum of root and external storage sizes, in MB
    private fun getTotalInternalSpaceSize(): Long {
        var path = Environment.getRootDirectory().absolutePath
        val rootStatFs = StatFs(path)

        path = Environment.getExternalStorageDirectory().absolutePath;
        val externalStatFs = StatFs(path)

        // Bytes are blocks times block size, then scaled to MB, e.g. 1000000 blocks of 4096 bytes
        // give 3906 MB.
        val firstTotal = rootStatFs.blockCountLong * rootStatFs.blockSizeLong / MB
        val secondTotal = externalStatFs.blockCountLong * externalStatFs.blockSizeLong / MB

        // Both partitions are added together, so the result is in MB, not bytes.
        val ttt = firstTotal + secondTotal

        return ttt
    }

    private fun addTestData(emitter: ObservableEmitter<Boolean>) {
        val testData = ArrayList<MomentEntity>()

        // Dated one day back so these four fall on an earlier day than the five below; their sizes
        // are 1 KB, 10 KB, 2000 bytes and 1000 KB.
        testData.add(MomentEntity(time = System.currentTimeMillis() - DAY_IN_MILLIS , fileName = "Screenshot_2019-04-18-10-32-47-46.png", path = "${PATH_TEST_2}Screenshot_2019-04-18-10-32-47-46.png", size = 1 * 1 * KB.toLong(), type = 2))
        testData.add(MomentEntity(time = System.currentTimeMillis() - DAY_IN_MILLIS, fileName = "Screenshot_2019-04-18-10-35-25-09.png", path = "${PATH_TEST_2}Screenshot_2019-04-18-10-35-25-09.png", size = 10 * 1 * KB.toLong(), type = 2))
        testData.add(MomentEntity(time = System.currentTimeMillis() - DAY_IN_MILLIS, fileName = "Screenshot_2019-04-18-10-38-36-04.png", path = "${PATH_TEST_2}Screenshot_2019-04-18-10-38-36-04.png", size = 2 * 1000L, type = 2))
        testData.add(MomentEntity(time = System.currentTimeMillis() - DAY_IN_MILLIS, fileName = "VID20190904170626.mp4", path = "${PATH_TEST_2}VID20190904170626.mp4", size = 1000 * 1024L, type = 1))

        // No size is passed, so these rely on the MomentEntity default.
        testData.add(MomentEntity(time = System.currentTimeMillis(), fileName = "IMG20190904170522.jpg", path = "${PATH_TEST_2}IMG20190904170522.jpg", type = 2))
        testData.add(MomentEntity(time = System.currentTimeMillis(), fileName = "IMG20190904170528.jpg", path = "${PATH_TEST_2}IMG20190904170528.jpg", type = 2))
        testData.add(MomentEntity(time = System.currentTimeMillis(), fileName = "IMG20190904170543.jpg", path = "${PATH_TEST_2}IMG20190904170543.jpg", type = 2))
        testData.add(MomentEntity(time = System.currentTimeMillis(), fileName = "IMG20190904170554.jpg", path = "${PATH_TEST_2}IMG20190904170554.jpg", type = 2))
        testData.add(MomentEntity(time = System.currentTimeMillis(), fileName = "VID20190904170641.mp4", path = "${PATH_TEST_2}VID20190904170641.mp4", type = 1))

        // A failed save emits false rather than calling onError, so the subscriber, which has no
        // error handler, always receives a value.
        try {
            MomentEntityBox.saveBatchMoments(testData)
            emitter.onNext(true)
        } catch (e: Exception) {
            emitter.onNext(false)
        }
        // Completes after either outcome, ending the subscription.
        emitter.onComplete()
    }
}
