/*
 * Callbacks for an ad's display: shown, clicked, dismissed, or failing to show with an optional
 * error.
 */
package com.lanvivan.ads.base

import com.lanvivan.ads.model.AdsModel

/**
 *  ad show handler
 *
 */
interface IAdsShowHandler{

    fun onShow(adsModel: AdsModel)

    fun onClick(adsModel: AdsModel)

    fun onDismiss(adsModel: AdsModel)

    fun onShowFail(adsModel: AdsModel, error: Any? = null)

}
