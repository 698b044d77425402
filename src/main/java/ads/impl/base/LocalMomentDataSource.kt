/*
 * Deletes and lists moments that exist both as files on disk and as entries in MomentEntityBox.
 * deleteMoments removes the files and then the box entries on an IO thread, and keeps its observer
 * in a CompositeDisposable until the work ends. getAllMomentList reads every entry on the caller's
 * thread, drops entries whose file no longer exists, and groups the rest by calendar day before
 * reporting through LoadDataCallback.
 */
package ads.impl.base

import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity
import com.dorvarex.lanvivan.objectbox.entity.MomentEntityBox
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LocalMomentDataSource: IMomentDataSource {

    companion object {
        private const val TAG = "LocalMomentDataSource"
    }

    /**
     * Holds observers of deletes still in progress; each observer removes itself on completion or
     * error.
     */
    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    fun Disposable.addTo(composite: CompositeDisposable) {
        composite.add(this)
    }

    override fun deleteMoments(targets: List<MomentEntity>) {
        val observer = object : DisposableObserver<Boolean>() {
            override fun onNext(t: Boolean) {
            }

            override fun onError(e: Throwable) {
                compositeDisposable.delete(this)
            }

            override fun onComplete() {
                compositeDisposable.delete(this)
            }
        }
        // The observer is registered before subscribing so it can be disposed through the
        // composite while the delete is still running.
        observer.addTo(compositeDisposable)
        Observable.create<Boolean> {
            for (moment in targets) {
                // The result of File.delete is ignored, so box entries are removed even when a
                // file could not be deleted.
                File(moment.path).delete()
            }
            MomentEntityBox.removeBatchMoments(targets)
            // No value is ever emitted; observers only see completion, or onError if the block
            // throws.
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    override fun getAllMomentList(callback: LoadDataCallback<List<PartitionMoments>>) {
        val moments = MomentEntityBox.getAllMoment()
        val listOfMomentGroup = mutableListOf<PartitionMoments>()
        // Day precision in the default time zone, so moments from the same local day share one
        // group key.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        if (moments.isEmpty()) {
            // Code 0 is used only for an empty box; if every file is missing, onSuccess gets an
            // empty list instead.
            callback.onFailed(0, Throwable("There is no moment in the device."))
        } else {
            // Walking the list back to front puts groups, and the moments inside each group, in
            // reverse of getAllMoment's order.
            momentLoop@ for (moment in moments.reversed()) {
                val dateFormatted = dateFormat.format(Date(moment.time))
                Logger.d(TAG, "The moment is : $moment and dateFormatted : $dateFormatted")
                val isExists = File(moment.path).exists()
                if (!isExists) {
                    continue
                }
                if (listOfMomentGroup.isEmpty()) {
                    val group = PartitionMoments(dateFormatted, mutableListOf())
                    group.moments.add(moment)
                    listOfMomentGroup.add(group)
                } else {
                    // Add to the group of the same day, or start a new group
                    for (group in listOfMomentGroup) {
                        // Linear scan over existing groups: for a reversed order A(day X), C(day
                        // Y), B(day X) the result is [X: A, B], [Y: C].
                        if (group.date == dateFormatted) {
                            group.moments.add(moment)
                            // Skips the new-group creation below once the moment has been placed.
                            continue@momentLoop
                        }
                    }
                    val group1 = PartitionMoments(dateFormatted, mutableListOf())
                    group1.moments.add(moment)
                    listOfMomentGroup.add(group1)
                }
            }
            callback.onSuccess(listOfMomentGroup)
        }
    }
}
