/*
 * A popup list anchored under a view. setAdapter hooks an AdapterObserver to the adapter before
 * the list takes it, and show either updates the open popup or opens it.
 */
package widget

import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.PopupWindow
import app.cursor.AdapterObserver

/** A drop-down list under [anchor] that follows its adapter: shown again on changes, dismissed when invalid. */
class AppDialog(private val anchor: View) {
    private val list = ListView(anchor.context)
    @JvmField val popup = PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun setAdapter(adapter: ListAdapter) {
        adapter.registerDataSetObserver(AdapterObserver(1, this))
        list.adapter = adapter
    }

    fun show() {
        // A second show on an open popup re-lays it out with update instead of opening it again
        // under the anchor.
        if (popup.isShowing) popup.update() else popup.showAsDropDown(anchor)
    }

    fun dismiss() = popup.dismiss()
}
