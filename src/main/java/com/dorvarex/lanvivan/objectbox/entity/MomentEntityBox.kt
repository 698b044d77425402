/*
 * Wraps ObjectDbOperator's generic put, get, remove and query calls for MomentEntity records, and
 * adds a query that groups moments by day. Records are read ordered by time, so each day's list
 * and the map's key order both run oldest first.
 */
package com.dorvarex.lanvivan.objectbox.entity

import com.dorvarex.lanvivan.objectbox.ObjectDbOperator
import java.io.File
import java.util.concurrent.TimeUnit

object MomentEntityBox : ObjectDbOperator<MomentEntity>() {

    fun saveMoment(entity: MomentEntity) {
        put(entity)
    }

    fun saveBatchMoments(entities: Collection<MomentEntity>) {
        put(entities)
    }

    fun getMement(id: Long): MomentEntity? {
        return get(id)
    }

    fun getAllMoment(): List<MomentEntity> {
        return getAll()
    }

    fun removeMoment(id: Long) {
        remove(id)
    }


    fun removeBatchMoments(entities: Collection<MomentEntity>) {
        remove(entities)
    }

    fun removeAllMoment() {
        removeAll()
    }

    fun queryMomentsGroupTime(includeNonExistFile: Boolean): Map<Long, List<MomentEntity>> {
        val result = mutableMapOf<Long, List<MomentEntity>>()
        query().let { query ->
            query.order(MomentEntity_.time)
            // `use` closes the built query once iteration ends, even if an exception is thrown.
            query.build().use { built -> built.forEach {
                if (includeNonExistFile || (File(it.path).exists())) {
                    // Counts whole days since the epoch, truncated: 86_399_999 ms gives day 0 and
                    // 86_400_000 ms gives day 1.
                    val time = TimeUnit.MILLISECONDS.toDays(it.time)
                    result[time] ?: let {
                        result[time] = arrayListOf()
                    }
                    // The cast holds because every value put into this map is an ArrayList.
                    val list = result[time] as MutableList
                    list.add(it)
                }
            } }
        }
        return result
    }
}
