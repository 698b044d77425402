/*
 * Holds app-wide compile-time constants: cache keys whose values equal their own names, two
 * slash-ended prefixes, a default build number, broadcast action strings and remote-config keys.
 * The two prefixed actions are derived from the plain ones, so both forms stay in step.
 */
package com.dorvarex.lanvivan

/**
 * Each prefix ends in a slash so a package name or file path can be appended directly.
 */
const val GLIDE_DATA_PACKAGE_PREFIX = "data:packageName/"
const val GLIDE_DATA_PACKAGE_FILE_PATH_PREFIX = "data:packageFilePath/"
const val GAME_LIST_DATA_CACHE_KEY = "GAME_LIST_DATA_CACHE_KEY"
const val GAME_ENTER_TIME_CACHE_KEY = "GAME_ENTER_TIME_CACHE_KEY"
const val GAME_ASSIST_DATA_CACHE_KEY = "GAME_ASSIST_DATA_CACHE_KEY"
const val GAME_ASSIST_CHECKED_ID_KEY = "GAME_ASSIST_CHECKED_ID_KEY"
const val GAME_ASSIST_CHECKED_INIT_KEY = "GAME_ASSIST_CHECKED_INIT_KEY"
const val SENSITIVITY_DATA_CACHE_KEY = "SENSITIVITY_DATA_CACHE_KEY"
const val SENSITIVITY_SELECTED_ID_KEY = "SENSITIVITY_SELECTED_ID_KEY"

const val DEFAULT_BUILD_NUMBER = 500

const val USER_AGENT_SUFFIX = "lanvivan"
const val UPDATE_PRODUCT_ID = "flashdogff-android"
const val VA_PROTECT_ACTION_PREFIX = "_VA_protected_"
const val BROADCAST_INTENT_PREFIX_WRAPPER = "_VA_|_intent_"
const val BROADCAST_PACKAGE_NAME_ARG = "package_name"
const val APPLICATION_CREATED_BROADCAST_ACTION = "com.dorvarex.mosfun.application_created.RECEIVE"
const val APPLICATION_DESTROYED_BROADCAST_ACTION = "com.dorvarex.mosfun.application_destroyed.RECEIVE"
/**
 * The concatenation is evaluated at compile time, for example "_VA_protected_" plus the created
 * action; editing either part changes this value.
 */
const val APPLICATION_CREATED_BROADCAST_ACTION_WITH_PREFIX = VA_PROTECT_ACTION_PREFIX + APPLICATION_CREATED_BROADCAST_ACTION
const val APPLICATION_DESTROYED_BROADCAST_ACTION_WITH_PREFIX = VA_PROTECT_ACTION_PREFIX + APPLICATION_DESTROYED_BROADCAST_ACTION
const val CONFIG_PUSH_QUIC_SWITCH_KEY = "push_quic_switch"
const val CONFIG_HOME_VIDEO_TAB_SWITCH_KEY = "home_video_tab_switch"
const val CONFIG_HOME_VIDEO_TAB_TITLE_KEY = "home_video_tab_title"
const val CONFIG_HOME_VIDEO_TAB_URL_KEY = "home_video_tab_url"
const val CONFIG_SPLASH_ADS_DELAY = "splash_ads_delay"
const val CONFIG_SPLASH_ADS_ADDON = "splash_ads_addon"
const val KEY_HAVE_USED_RECORD = "have_used_record"
