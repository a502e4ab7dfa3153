/*
 * Feeds search suggestions from a content provider into list rows. querySuggestions asks the
 * provider for a Cursor, and each row's text1 shows the SUGGEST_COLUMN_TEXT_1 value from
 * convertToString.
 */
package widget

import android.app.SearchManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.cursor.AdapterObserver
import app.cursor.CursorBaseAdapter
import app.cursor.CursorObserver

/**
 * Search suggestions for [searchView] from the content provider at [searchable], one row of
 * [layoutId] (with a text1 view) per suggestion.
 */
class SuggestionsAdapter(
    private val context: Context,
    @JvmField val searchView: View,
    @JvmField val searchable: Uri,
    @JvmField val layoutId: Int,
    autoRequery: Boolean,
) : CursorBaseAdapter() {
    @JvmField val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The observers and autoRequery are set on CursorBaseAdapter's fields during construction,
     * before the adapter can be handed a cursor.
     */
    init {
        this.autoRequery = autoRequery
        changeObserver = CursorObserver(this)
        dataSetObserver = AdapterObserver(0, this)
    }

    /** The suggestions the provider at [searchable] gives for [query]. */
    fun querySuggestions(searchable: Uri, query: String): Cursor? =
        context.contentResolver.query(searchable, null, null, arrayOf(query), null)

    /**
     * Throws IllegalArgumentException when the cursor lacks the SUGGEST_COLUMN_TEXT_1 column,
     * because it uses getColumnIndexOrThrow.
     */
    override fun convertToString(cursor: Cursor): String =
        cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1))

    override fun bindView(view: View, cursor: Cursor) {
        view.findViewById<TextView>(android.R.id.text1).text = convertToString(cursor)
    }

    /**
     * attachToRoot is false, so the list adds the row view itself.
     */
    override fun newView(parent: ViewGroup): View = inflater.inflate(layoutId, parent, false)
}
