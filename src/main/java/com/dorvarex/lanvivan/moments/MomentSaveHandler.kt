package com.dorvarex.lanvivan.moments

import ads.impl.base.KEY_HIGH_LIGHT_MOMENT
import ads.impl.base.MethodInvoker
import android.os.Bundle
import com.dorvarex.lanvivan.objectbox.entity.MomentEntity
import com.dorvarex.lanvivan.objectbox.entity.MomentEntityBox

/**
 * The app's side of the game's "saveMoment" call (registered at the app's start): the highlight
 * saved in the game (its file is already written) is stored, so the moments list shows it.
 */
object MomentSaveHandler : MethodInvoker.Handler {

    override fun invoke(args: Bundle): Bundle? {
        args.classLoader = MomentEntity::class.java.classLoader
        args.getParcelable<MomentEntity>(KEY_HIGH_LIGHT_MOMENT)?.let { MomentEntityBox.saveMoment(it) }
        return null
    }
}
