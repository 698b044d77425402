package com.dorvarex.lanvivan.gamehelper.ffhelper.ui

import ads.impl.base.BaseVirtualFragment
import ads.impl.base.R
import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.HideRunCircleFragmentEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.RunCircleProgressEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.SafeDistanceEvent
import com.dorvarex.lanvivan.gamehelper.ffhelper.bean.ShowRunCircleFragmentEvent

/** The move assistant: the safe zone's distance and the bombing circle's progress, shown during a match. */
class RunCircleFragment : BaseVirtualFragment() {

    private var distance = -1f
    private var progress = -1f

    override fun onCreateView2(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        getResources2().getLayout(R.layout.fragment_run_circle).use { inflater?.inflate(it, container, false) }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerRxEvent(RxBus.getDefault(), SafeDistanceEvent::class.java) { distance = it.safeDistance; update() }
        registerRxEvent(RxBus.getDefault(), RunCircleProgressEvent::class.java) { progress = it.runCircleProgress; update() }
        registerRxEvent(RxBus.getDefault(), ShowRunCircleFragmentEvent::class.java) {
            fragmentManager?.beginTransaction()?.show(this)?.commitAllowingStateLoss()
        }
        registerRxEvent(RxBus.getDefault(), HideRunCircleFragmentEvent::class.java) {
            fragmentManager?.beginTransaction()?.hide(this)?.commitAllowingStateLoss()
        }
        update()
    }

    private fun update() {
        val text = view?.findViewById<TextView>(R.id.tv_run_circle) ?: return
        text.text = getResources2().getString(R.string.ff_run_circle_status,
            if (distance < 0) 0 else distance.toInt(), if (progress < 0) 0 else (progress * 100).toInt())
    }

    companion object {
        fun newInstance(): Fragment = RunCircleFragment()
    }
}
