/*
 * Builds three ordered lists of share targets. Each list pairs private icon, package-name and
 * share-type arrays with a localized app-name string array by index, and caps the count at the
 * shorter of the icon array and the name array. The full and moment lists append one fixed final
 * entry with an empty package name, while the regular list adds none.
 */
package com.dorvarex.lanvivan.setttings.respository

import android.content.Context
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.setttings.model.ShareItemBean
import com.dorvarex.lanvivan.setttings.model.ShareType

/**
 * @description share list repository
 */
object ShareListRespository {

    const val FACEBOOK_PACKAGE_NAME = "com.facebook.katana"

    const val INSTAGRAM_PACKAGE_NAME = "com.instagram.android"

    const val MESSENGER_PACKAGE_NAME = "com.facebook.orca"

    const val WHATSAPP_PACKAGE_NAME = "com.whatsapp"

    const val REDIT_PACKAGE_NAME = "com.reddit.frontpage"

    /**
     * Index-aligned with pkgName and with the share_app_names string array, so position i in each
     * describes the same app.
     */
    private val iconIds = arrayOf(
            R.drawable.share_icon_fb
            , R.drawable.share_icon_ins
            , R.drawable.share_icon_ms
            , R.drawable.share_icon_wa
            ,R.drawable.share_icon_reddit
    )
    private val pkgName = arrayOf(FACEBOOK_PACKAGE_NAME
            , INSTAGRAM_PACKAGE_NAME
            , MESSENGER_PACKAGE_NAME
            , WHATSAPP_PACKAGE_NAME
            , REDIT_PACKAGE_NAME
    )


    /**
     * Entries are built by position: if the string array holds only 4 names, size is 4, the reddit
     * entry is dropped, and the list holds 4 targets plus copy link.
     */
    fun getShareList(context: Context): ArrayList<ShareItemBean> {
        val appNames = context.resources.getStringArray(R.array.share_app_names)
        val size = Math.min(iconIds.size, appNames.size)
        return ArrayList<ShareItemBean>().apply {
            for (i in 0 until size) {
                // The type is taken by position from ShareType's declaration order, so its first
                // constants must line up with these arrays.
                add(ShareItemBean(iconIds[i], appNames[i], pkgName[i], ShareType.values()[i]))
            }
            // Copy link is always appended last and carries an empty package name.
            add(ShareItemBean(R.drawable.share_icon_copy_link, context.resources.getString(R.string.fd_ff_setting_share_copy_link), "", ShareType.COPY_LINK))
        }
    }

    /**
     * The regular list has its own order, starting with WhatsApp, and uses an explicit type array
     * instead of enum positions.
     */
    private val regularIconIds = arrayOf(
            R.drawable.wa
            , R.drawable.fb
            , R.drawable.messenger
            , R.drawable.instagram
    )
    private val regularPkgName = arrayOf(
            WHATSAPP_PACKAGE_NAME
            , FACEBOOK_PACKAGE_NAME
            , MESSENGER_PACKAGE_NAME
            , INSTAGRAM_PACKAGE_NAME
    )

    private val regularType = arrayOf(
            ShareType.WHATS_APP
            , ShareType.FACEBOOK
            , ShareType.MESSENGER
            , ShareType.INSTAGRAM
    )

    fun getRegularShareList(context: Context): ArrayList<ShareItemBean> {
        val appNames = context.resources.getStringArray(R.array.regular_share_app_names)
        val size = Math.min(regularIconIds.size, appNames.size)
        return ArrayList<ShareItemBean>().apply {
            for (i in 0 until size) {
                add(ShareItemBean(regularIconIds[i], appNames[i], regularPkgName[i], regularType[i]))
            }
        }
    }


    /**
     * Moment share icons, aligned by index with hlPkgName, hlType and the hl_share_app_names
     * array.
     */
    private val hlIconIds = arrayOf(
            R.drawable.hl_icon_wa
            , R.drawable.hl_icon_ins
            , R.drawable.hl_icon_face

    )
    private val hlPkgName = arrayOf(
            WHATSAPP_PACKAGE_NAME
            , INSTAGRAM_PACKAGE_NAME
            , FACEBOOK_PACKAGE_NAME

    )

    private val hlType = arrayOf(
            ShareType.WHATS_APP
            , ShareType.INSTAGRAM
            , ShareType.FACEBOOK

    )


    fun getMomentShareList(context: Context): ArrayList<ShareItemBean> {
        val appNames = context.resources.getStringArray(R.array.hl_share_app_names)
        val size = Math.min(hlIconIds.size, appNames.size)
        return ArrayList<ShareItemBean>().apply {
            for (i in 0 until size) {
                add(ShareItemBean(hlIconIds[i], appNames[i], hlPkgName[i], hlType[i]))
            }
            // A trailing more entry with an empty package name always follows the app targets.
            add(ShareItemBean(R.drawable.hl_icon_more, context.resources.getString(R.string.share_more), "", ShareType.MORE))
        }
    }


}
