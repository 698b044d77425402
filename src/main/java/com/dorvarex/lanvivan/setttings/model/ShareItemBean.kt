package com.dorvarex.lanvivan.setttings.model

/**
 * One share target of the share dialogs: its icon, name, package (empty when no app is needed)
 * and type.
 */
class ShareItemBean(val iconId: Int, val appName: String, val packageName: String, val shareType: ShareType)
