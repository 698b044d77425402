package ads.impl.base

import com.dorvarex.lanvivan.objectbox.entity.MomentEntity

/** The moments of one day ("dd/MM/yyyy"), shown under one header of the moment list. */
data class PartitionMoments(val date: String, val moments: MutableList<MomentEntity>)
