package com.lanvivan.ads.event

import com.lanvivan.ads.model.AdsModel

/** Posted on the RxBus when the ad of adsModel is shown, clicked or dismissed. */
data class AdsApiHelperEvent(val adsModel: AdsModel, val type: AdsApiHelperEventType)

enum class AdsApiHelperEventType {
    AdsShow,
    AdsClick,
    AdsDismiss
}
