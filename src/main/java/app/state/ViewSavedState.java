/*
 * Base for saved view state that keeps the parent view's state and writes it to the parcel first.
 * EMPTY_STATE stands for no parent state. The Parcelable constructor stores it as null, and the
 * Parcel constructor turns a null read back into EMPTY_STATE, so state read from a parcel never
 * has a null superState.
 */
package app.state;

import parcel.StateCreator;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ViewSavedState implements Parcelable {
    // marker used in place of a missing super state
    public static final EmptyState EMPTY_STATE = new EmptyState();
    public static final Creator<ViewSavedState> CREATOR = new StateCreator(3);
    public final Parcelable superState;

    public ViewSavedState() {
        this.superState = null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses that override this must call it before writing their own fields, because the
        // Parcel constructor reads the super state first.
        dest.writeParcelable(this.superState, flags);
    }


    /**
     * Null throws, so callers with no parent state pass EMPTY_STATE instead, which is stored as
     * null.
     */
    public ViewSavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        } else {
            this.superState = superState == EMPTY_STATE ? null : superState;
        }
    }

    public ViewSavedState(Parcel source, ClassLoader loader) {
        Parcelable superState = source.readParcelable(loader);
        this.superState = superState == null ? EMPTY_STATE : superState;
    }

}
