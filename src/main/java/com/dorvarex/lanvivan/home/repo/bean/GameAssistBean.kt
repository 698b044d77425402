package com.dorvarex.lanvivan.home.repo.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One assist of the game (air line, resource map, sensitivity, ...): switched on when checked.
 * Assists compare by their sort weight.
 */
data class GameAssistBean(
    val id: String = "",
    val name: String = "",
    val desc: String = "",
    val icon: String? = null,
    val sort: Int = 0,
    var enable: Boolean = true,
    var checked: Boolean = false
) : Parcelable, Comparable<GameAssistBean> {

    override fun compareTo(other: GameAssistBean): Int = sort.compareTo(other.sort)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(desc)
        dest.writeString(icon)
        dest.writeInt(sort)
        dest.writeInt(if (enable) 1 else 0)
        dest.writeInt(if (checked) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GameAssistBean> {
            override fun createFromParcel(source: Parcel) = GameAssistBean(source.readString() ?: "", source.readString() ?: "",
                source.readString() ?: "", source.readString(), source.readInt(), source.readInt() == 1, source.readInt() == 1)

            override fun newArray(size: Int) = arrayOfNulls<GameAssistBean>(size)
        }
    }
}
