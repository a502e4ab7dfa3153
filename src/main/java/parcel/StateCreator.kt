/*
 * Unparcels saved view state whose only content is an empty super state; any other payload is
 * rejected rather than read.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable
import app.state.ViewSavedState

/** Reads a [ViewSavedState] back from a Parcel: with no super state written, it is [ViewSavedState.EMPTY_STATE]. */
class StateCreator(private val kind: Int) : Parcelable.ClassLoaderCreator<ViewSavedState> {
    override fun createFromParcel(source: Parcel, loader: ClassLoader?): ViewSavedState {
        // A non-null super state makes check throw IllegalStateException, after readParcelable has
        // already consumed its bytes.
        check(source.readParcelable<Parcelable>(loader) == null) { "superState must be null" }
        return ViewSavedState.EMPTY_STATE
    }

    override fun createFromParcel(source: Parcel): ViewSavedState = createFromParcel(source, null)

    override fun newArray(size: Int) = arrayOfNulls<ViewSavedState>(size)
}
