/*
 * A quiz question in Parcelable form. Its options cross the Parcel as two parallel string lists,
 * ids first and then texts, and are paired back by index.
 */
package com.example.dhahaba.data.model

import android.os.Parcel
import android.os.Parcelable

data class Option(val id: String?, val text: String?)

/** One quiz question; answer is the id of the right option. */
data class Quiz(
    val id: String?,
    val text: String?,
    val options: List<Option>?,
    val answer: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(text)
        dest.writeStringList(options?.map { it.id })
        dest.writeStringList(options?.map { it.text })
        dest.writeString(answer)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Quiz> {
            override fun createFromParcel(source: Parcel): Quiz {
                val id = source.readString()
                val text = source.readString()
                val optionIds = source.createStringArrayList()
                val optionTexts = source.createStringArrayList()
                // Pairs the lists by index: options [Option("x","Yes"), Option("y","No")] were
                // written as ["x","y"] and ["Yes","No"], so index 1 rebuilds Option("y","No"). A
                // null options list is written as a null list and comes back null.
                val options = optionIds?.let { ids -> ids.indices.map { Option(ids[it], optionTexts!![it]) } }
                return Quiz(id, text, options, source.readString())
            }

            override fun newArray(size: Int) = arrayOfNulls<Quiz>(size)
        }
    }
}
