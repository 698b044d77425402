package com.dorvarex.lanvivan.objectbox.entity

import android.os.Parcel
import android.os.Parcelable
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * A saved moment (type 1 = video, 2 = image). The properties and their order follow MomentEntity_
 * and MomentEntityModel: the store creates entities through this all-properties constructor.
 */
@Entity
data class MomentEntity(
    @Id var id: Long = 0,
    var time: Long = 0,
    var fileName: String? = null,
    var path: String? = null,
    var duration: Long = 0,
    var coverPath: String? = null,
    var coverName: String? = null,
    var quality: String? = null,
    var size: Long = 0,
    var type: Int = 0,
    var editState: Int = 0,
    var selected: Int = 0
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(time)
        dest.writeString(fileName)
        dest.writeString(path)
        dest.writeLong(duration)
        dest.writeString(coverPath)
        dest.writeString(coverName)
        dest.writeString(quality)
        dest.writeLong(size)
        dest.writeInt(type)
        dest.writeInt(editState)
        dest.writeInt(selected)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MomentEntity> {
        override fun createFromParcel(source: Parcel): MomentEntity = MomentEntity(
            source.readLong(), source.readLong(), source.readString(), source.readString(),
            source.readLong(), source.readString(), source.readString(), source.readString(),
            source.readLong(), source.readInt(), source.readInt(), source.readInt()
        )

        override fun newArray(size: Int): Array<MomentEntity?> = arrayOfNulls(size)
    }
}
