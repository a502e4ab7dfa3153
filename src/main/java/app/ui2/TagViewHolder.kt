/*
 * Holds the tag card's name view, found once at creation so TagAdapter can set it on each bind.
 */
package app.ui2

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.dhahaba.R

class TagViewHolder(
    private val adapter: TagAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    // Hakikisha IDs hizi zipo kwenye XML yako
    val tagNameText: TextView = itemView.findViewById(R.id.tagNameText)
}
