/*
 * Ties an ad to an Android Lifecycle. addLifecycleListener attaches an observer that calls the
 * implementer's onDestroy for the given AdsModel when the lifecycle is destroyed, and the observer
 * then detaches itself.
 */
package com.lanvivan.ads.base

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import com.lanvivan.ads.model.AdsModel
import com.dorvarex.lanvivan.basesdk.utils.Logger

interface IAdsLifecycle {

    companion object {
        private val tag = IAdsLifecycle::class.java.simpleName
    }


    /**
     * add LifecycleObserver If the API has a Lifecycle
     */
    fun addLifecycleListener(lifecycle: Lifecycle, adsModel: AdsModel) {
        lifecycle.addObserver(object : GenericLifecycleObserver {
            override fun onStateChanged(owner: LifecycleOwner?, event: Lifecycle.Event?) {
                Logger.info(tag, "GenericLifecycleObserver adsModel =${adsModel}, event = $event")
                when (event) {
                    // Only ON_DESTROY triggers cleanup; every other lifecycle event is just
                    // logged.
                    Lifecycle.Event.ON_DESTROY -> {
                        onDestroy(adsModel)
                        // Detaches the observer so the lifecycle no longer holds it or the
                        // captured adsModel.
                        lifecycle.removeObserver(this)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * api load event destroy listener
     * @param adsModel the abstractAdsModel
     */
    fun onDestroy(adsModel: AdsModel)
}
