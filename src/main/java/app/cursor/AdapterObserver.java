/*
 * DataSetObserver whose reaction depends on the type chosen at construction. Type 0 treats the
 * owner as a SuggestionsAdapter and copies the cursor's valid or invalid state into its flag and
 * its own listeners. Any other type treats the owner as an AppDialog. The owner is cast on each
 * callback, so it must match the type it was given.
 */
package app.cursor;

import android.database.DataSetObserver;

import widget.AppDialog;
import widget.SuggestionsAdapter;

public final class AdapterObserver extends DataSetObserver {
    public final Object owner;
    public final int type;

    public AdapterObserver(int type, Object owner) {
        super();
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onChanged() {
        switch (type) {
            case 0:
                 {
                     SuggestionsAdapter adapter = (SuggestionsAdapter) owner;
                    // Data is marked valid before listeners are notified, so getCount and getView
                    // read the cursor again when the listeners react.
                    adapter.dataValid = true;
                    adapter.notifyDataSetChanged();
                    break;
                }
            default:
                 {
                    AppDialog dialog = (AppDialog) owner;
                    // The dialog is shown again only if its popup is already showing, so a change
                    // while it is hidden does not open it.
                    if (dialog.popup.isShowing()) {
                        dialog.show();
                    }
                    break;
                }
        }
    }

    @Override
    public final void onInvalidated() {
        switch (type) {
            case 0:
                 {
                     SuggestionsAdapter adapter = (SuggestionsAdapter) owner;
                    adapter.dataValid = false;
                    adapter.notifyDataSetInvalidated();
                    break;
                }
            default:
                 {
                     AppDialog dialog = (AppDialog) owner;
                    // Invalidation dismisses the dialog whether or not it is showing.
                    dialog.dismiss();
                    break;
                }
        }
    }
}
