/*
 * Base for list adapters backed by a database cursor; row count, items, ids and views are all read
 * from the cursor's rows. changeCursor moves the content and data-set observers from the old
 * cursor to the new one. The dataValid flag, set there and by the observers, gates every read.
 * Subclasses supply newView, bindView and convertToString, and getFilter lazily builds one
 * CursorFilter whose results come back through changeCursor.
 */
package app.cursor;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import widget.SuggestionsAdapter;

public abstract class CursorBaseAdapter extends BaseAdapter implements Filterable {
    public boolean autoRequery;
    public AdapterObserver dataSetObserver;
    public CursorFilter filter;

    public CursorObserver changeObserver;
    public boolean dataValid;
    public Cursor cursor;
    public int rowIdColumn;



    /**
     * Swaps in a new cursor and closes the old one only after the new one is registered and
     * listeners are notified. Passing the current cursor does nothing, and passing null empties
     * the adapter and sets rowIdColumn to -1.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = this.cursor;
        if (cursor == old) {
            old = null;
        } else {
            if (old != null) {
                CursorObserver changeObserver = this.changeObserver;
                if (changeObserver != null) old.unregisterContentObserver(changeObserver);
                AdapterObserver observer = this.dataSetObserver;
                if (observer != null) old.unregisterDataSetObserver(observer);
            }

            this.cursor = cursor;
            if (cursor != null) {
                CursorObserver changeObserver = this.changeObserver;
                if (changeObserver != null) cursor.registerContentObserver(changeObserver);
                AdapterObserver observer = this.dataSetObserver;
                if (observer != null) cursor.registerDataSetObserver(observer);

                // A cursor without an _id column makes this throw after it is already installed
                // and observed, before dataValid is set and before the old cursor is closed.
                this.rowIdColumn = cursor.getColumnIndexOrThrow("_id");
                this.dataValid = true;
                this.notifyDataSetChanged();
            } else {
                this.rowIdColumn = -1;
                this.dataValid = false;
                this.notifyDataSetInvalidated();
            }
        }

        if (old != null) old.close();
    }

    @Override
    public final int getCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        // With invalid data this returns a null view, where getView throws instead.
        if (dataValid) {
            cursor.moveToPosition(position);
            if (convertView == null) {

                // Drop-down views are inflated from the suggestions adapter's layout, so this path
                // needs the subclass to be a SuggestionsAdapter.
                final SuggestionsAdapter sug = (SuggestionsAdapter) this;
                view = sug.inflater.inflate(sug.layoutId, parent, false);
            } else {
                view = convertView;
            }
            bindView(view, cursor);
        } else {
            view = null;
        }
        return view;
    }

    @Override
    public final Filter getFilter() {
        if (filter == null) {
            CursorFilter cursorFilter = new CursorFilter();
            cursorFilter.adapter = this;
            filter = cursorFilter;
        }
        return filter;
    }

    @Override
    public final Object getItem(int position) {
        Cursor cursor;
        if (dataValid && (cursor = this.cursor) != null) {
            cursor.moveToPosition(position);
            // The item returned is the cursor itself, moved to the row, so it only points at that
            // row until the cursor moves again.
            return this.cursor;
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        Cursor cursor;
        // The id is 0 when data is invalid, no cursor is set, or the position is out of range.
        if (dataValid && (cursor = this.cursor) != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        }
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // getView needs valid data and a reachable position; either failure throws
        // IllegalStateException rather than returning null.
        if (dataValid) {
            if (cursor.moveToPosition(position)) {
                if (convertView == null) {
                    view = newView(parent);
                } else {
                    view = convertView;
                }
                bindView(view, cursor);
                return view;
            } else {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
        } else {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
    }

    public abstract void bindView(View view, Cursor cursor);

    public abstract String convertToString(Cursor cursor);

    public abstract View newView(ViewGroup parent);
}
