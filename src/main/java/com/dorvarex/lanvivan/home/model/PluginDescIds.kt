/*
 * Defines a text key and a negative numeric id as top-level constants.
 */
package com.dorvarex.lanvivan.home.model

const val PLUGIN_DESC_ADS_TEXT = "plugin_desc_top_banner_ad"
const val PLUGIN_DESC_ADS_ID = -11
