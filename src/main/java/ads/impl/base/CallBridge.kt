package ads.impl.base

import com.dorvarex.lanvivan.objectbox.entity.MomentEntity

/** What a moment cell tells its list: a tap on the moment, or its delete box checked or cleared. */
interface CallBridge {
    fun onMomentClick(position: Int, positionInContent: Int)

    fun onDeleteCheckChanged(entity: MomentEntity, checked: Boolean)
}
