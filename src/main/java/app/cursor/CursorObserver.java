/*
 * ContentObserver that requeries the suggestions adapter's cursor when its content changes, but
 * only while autoRequery is on.
 */
package app.cursor;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import widget.SuggestionsAdapter;

public final class CursorObserver extends ContentObserver {
    public final SuggestionsAdapter adapter;

    public CursorObserver(SuggestionsAdapter adapter) {
        // new Handler() binds to the constructing thread's Looper, so onChange runs on that
        // thread.
        super(new Handler());
        this.adapter = adapter;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        CursorBaseAdapter cursorAdapter = adapter;
        if (cursorAdapter.autoRequery) {
            Cursor cursor = cursorAdapter.cursor;
            if (cursor != null && !cursor.isClosed()) {
                // A failed requery marks data invalid, which makes getCount return 0 until the
                // data becomes valid again.
                cursorAdapter.dataValid = cursor.requery();
            }
        }
    }
}
