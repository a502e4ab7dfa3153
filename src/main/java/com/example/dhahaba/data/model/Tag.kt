/*
 * A tag in Parcelable form: the Int id is written before the nullable name, and both are read back
 * in that order.
 */
package com.example.dhahaba.data.model

import android.os.Parcel
import android.os.Parcelable

/** A tag of a project; its id selects the tag's posts. */
data class Tag(val id: Int, val name: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Tag> {
            // readInt must come first, because reading the string first would misread the id's
            // bytes.
            override fun createFromParcel(source: Parcel) = Tag(source.readInt(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<Tag>(size)
        }
    }
}
