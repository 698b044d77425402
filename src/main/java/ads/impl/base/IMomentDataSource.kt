package ads.impl.base

import com.dorvarex.lanvivan.objectbox.entity.MomentEntity

/** Where the saved moments come from: listed by day, and deleted with their files. */
interface IMomentDataSource {
    fun getAllMomentList(callback: LoadDataCallback<List<PartitionMoments>>)

    fun deleteMoments(targets: List<MomentEntity>)
}
