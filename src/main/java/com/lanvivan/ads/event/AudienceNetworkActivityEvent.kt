/*
 * Pairs an audience-network activity status with the Activity it concerns.
 */
package com.lanvivan.ads.event

import android.app.Activity

data class AudienceNetworkActivityEvent<T: Activity> (
    var status: AudienceNetworkActivityStatus,
    var activity: T
)
