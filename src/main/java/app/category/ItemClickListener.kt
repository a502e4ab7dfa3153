/*
 * A fun interface, so a Kotlin lambda can serve as the listener.
 */
package app.category

import android.os.Parcelable

/** Told which row item, a Tag or a Post, was tapped. */
fun interface ItemClickListener {
    fun onItemClicked(item: Parcelable)
}
