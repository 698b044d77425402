package com.lanvivan.ads.event

/** The life of a platform's full-screen ad activity, as AudienceNetworkActivityEvent tells it. */
enum class AudienceNetworkActivityStatus {
    OnCreate,
    OnDestroy
}

/** Posted when the skip button over a full-screen ad is pressed. */
class FBSplashAdsSkipEvent
