package com.dorvarex.lanvivan.moments

import ads.impl.base.KEY_HIGH_LIGHT_MOMENT
import ads.impl.base.METHOD_KEY
import ads.impl.base.METHOD_SAVE_MOMENT
import android.os.Bundle
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity
import com.dorvarex.lanvivan.objectbox.entity.MomentEntityBox

/**
 * The app's side of the game's "saveMoment" call: the highlight saved in the game (its file is
 * already written) is stored, so the moments list shows it.
 */
object MomentSaveHandler {

    /** True when [args] was a "saveMoment" call; its moment, if any, is then stored. */
    fun handle(args: Bundle): Boolean {
        if (args.getString(METHOD_KEY) != METHOD_SAVE_MOMENT) return false
        args.classLoader = MomentEntity::class.java.classLoader
        args.getParcelable<MomentEntity>(KEY_HIGH_LIGHT_MOMENT)?.let { MomentEntityBox.saveMoment(it) }
        return true
    }
}
