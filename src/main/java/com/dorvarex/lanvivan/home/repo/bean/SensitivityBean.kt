package com.dorvarex.lanvivan.home.repo.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A sensitivity preset shared by a player: its author's name and avatar, its popularity, and the
 * five in-game sensitivity values.
 */
data class SensitivityBean(
    val id: String = "",
    val name: String = "",
    val avatar: String = "",
    val heat: String = "",
    val desc: String = "",
    val general: Int = 0,
    val redDot: Int = 0,
    val scope2x: Int = 0,
    val scope4x: Int = 0,
    val awm: Int = 0
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(avatar)
        dest.writeString(heat)
        dest.writeString(desc)
        dest.writeIntArray(intArrayOf(general, redDot, scope2x, scope4x, awm))
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SensitivityBean> {
            override fun createFromParcel(source: Parcel): SensitivityBean {
                val texts = Array(5) { source.readString() ?: "" }
                val values = source.createIntArray()!!
                return SensitivityBean(texts[0], texts[1], texts[2], texts[3], texts[4],
                    values[0], values[1], values[2], values[3], values[4])
            }

            override fun newArray(size: Int) = arrayOfNulls<SensitivityBean>(size)
        }
    }
}
