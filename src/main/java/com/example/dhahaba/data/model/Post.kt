/*
 * A post in Parcelable form. The five strings are written and read back in constructor order, and
 * null fields survive the round trip.
 */
package com.example.dhahaba.data.model

import android.os.Parcel
import android.os.Parcelable

/** One post: title (jina), date (tarehe), introduction (utangulizi), HTML content (maudhui) and image URL (picha). */
data class Post(
    val jina: String?,
    val tarehe: String?,
    val utangulizi: String?,
    val maudhui: String?,
    val picha: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(jina)
        dest.writeString(tarehe)
        dest.writeString(utangulizi)
        dest.writeString(maudhui)
        dest.writeString(picha)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Post> {
            // Reads must follow the order in writeToParcel: swapping two reads would put tarehe
            // into jina with no error.
            override fun createFromParcel(source: Parcel) =
                Post(source.readString(), source.readString(), source.readString(), source.readString(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<Post>(size)
        }
    }
}
