/*
 * Describes one recorded clip, with its trimmed start and end positions and an optional link to a
 * next clip, and lets it travel through Android parcels. writeToParcel and createFromParcel must
 * keep the same field order. The linked clip is written and read recursively after a presence
 * flag, so the whole chain travels together.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.record

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

/**
 * <pre>
 * 文件信息
 * </pre>
 *
 */
@Keep
data class RecordVideoInfo(
    val path: String,
    val duration: Long,
    var startPosition: Long,
    var endPosition: Long,
    val isWin: Boolean,
    val hasWatermark: Boolean,
    var nextRecordVideoInfo: RecordVideoInfo?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeLong(duration)
        parcel.writeLong(startPosition)
        parcel.writeLong(endPosition)
        // Booleans are stored as ints, and any nonzero value reads back as true.
        parcel.writeInt(if (isWin) 1 else 0)
        parcel.writeInt(if (hasWatermark) 1 else 0)
        if (nextRecordVideoInfo != null) {
            parcel.writeInt(1)
            nextRecordVideoInfo!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<RecordVideoInfo> {
        override fun createFromParcel(parcel: Parcel): RecordVideoInfo {
            val path = parcel.readString()
            val duration = parcel.readLong()
            val startPosition = parcel.readLong()
            val endPosition = parcel.readLong()
            val isWin = parcel.readInt() != 0
            val hasWatermark = parcel.readInt() != 0
            // Nesting follows the chain, one call per linked clip, and a flag of 0 ends it with
            // null.
            val nextRecordVideoInfo = if (parcel.readInt() != 0) {
                RecordVideoInfo.createFromParcel(parcel)
            } else {
                null
            }
            return RecordVideoInfo(path, duration, startPosition, endPosition, isWin, hasWatermark, nextRecordVideoInfo)
        }

        override fun newArray(size: Int): Array<RecordVideoInfo?> {
            return arrayOfNulls(size)
        }
    }
}
