package com.lanvivan.ads

const val AD_SERVER_APP_ID = "YOUR_AD_SERVER_APP_ID"

// ads info key
const val AD_INFO_CACHE_KEY = "AD_INFO_CACHE_KEY"

// ads platform
const val AD_PLATFORM_CUSTOM = "platform"
const val AD_PLATFORM_FACEBOOK = "facebook"
const val AD_PLATFORM_GOOGLE = "google"

// ads-error
const val AD_ERROR_PLATFORM = "The platform is not supported!"

/**
 * -1 marks an unlimited load time limit, distinct from any real positive value.
 */
const val Ads_Load_Limit_Time_Infinite = -1L

// ads default loading timeout value
const val Ads_TimeOut_Default = 2000L
