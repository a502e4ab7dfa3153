/*
 * Filter for a CursorBaseAdapter. performFiltering runs the suggestions query on the filter's
 * worker thread and returns the cursor with its row count. publishResults then hands any new
 * cursor to the adapter through changeCursor. The adapter field must be set before use, and for
 * filtering it must be a SuggestionsAdapter.
 */
package app.cursor;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import widget.SuggestionsAdapter;

public final class CursorFilter extends Filter {
    public CursorBaseAdapter adapter;

    public CursorFilter() {
    }

    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        // Result values are cursors moved to a row, and the subclass turns that row into text.
        Cursor cursor = (Cursor) resultValue;
        return adapter.convertToString(cursor);
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        final SuggestionsAdapter suggestions = (SuggestionsAdapter) adapter;
        // A null constraint is queried as an empty string.
        String query = constraint == null ? "" : constraint.toString();
        View searchView = suggestions.searchView;
        Cursor cursor;
        // only query while the search view is actually shown
        if (searchView.getVisibility() == View.VISIBLE && searchView.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = suggestions.querySuggestions(suggestions.searchable, query);
                if (cursor != null) {
                    // run the query here, on the filtering thread
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                // A query that throws is logged and treated as no results.
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        } else {
            cursor = null;
        }
        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        CursorBaseAdapter adapter = this.adapter;

        Cursor oldCursor = adapter.cursor;
        Object newCursor;
        // Null results leave the current cursor in place, and a result identical to the current
        // cursor is not set again, so a hidden search view or a failed query never clears the
        // list.
        if ((newCursor = results.values) != null) {
            if (newCursor != oldCursor) {
                adapter.changeCursor((Cursor) newCursor);
            }
        }
    }
}
