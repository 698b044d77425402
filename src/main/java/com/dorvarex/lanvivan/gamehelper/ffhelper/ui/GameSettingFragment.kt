package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import ads.impl.base.BaseVirtualFragment
import ads.impl.base.R
import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.HideGameSettingFragmentEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.ShowGameSettingFragmentEvent

/** The game-settings badge over a match; the game hides it while its own panels are open. */
class GameSettingFragment : BaseVirtualFragment() {

    override fun onCreateView2(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        getResources2().getLayout(R.layout.fragment_game_setting).use { inflater?.inflate(it, container, false) }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerRxEvent(RxBus.getDefault(), ShowGameSettingFragmentEvent::class.java) {
            fragmentManager?.beginTransaction()?.show(this)?.commitAllowingStateLoss()
        }
        registerRxEvent(RxBus.getDefault(), HideGameSettingFragmentEvent::class.java) {
            fragmentManager?.beginTransaction()?.hide(this)?.commitAllowingStateLoss()
        }
    }

    companion object {
        fun newInstance(): Fragment = GameSettingFragment()
    }
}
