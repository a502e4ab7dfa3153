/*
 * Lists tags by name in a RecyclerView, reading the mutable tags property for the count and for
 * binding, and attaching a new click listener to each row on bind.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.category.ItemClickListener
import com.example.dhahaba.R
import com.example.dhahaba.data.model.Tag

class TagAdapter(
    @JvmField val clickHandler: ItemClickListener
) : RecyclerView.Adapter<TagViewHolder>() {
    // Anza na orodha tupu
    var tags: List<Tag> = emptyList()

    override fun getItemCount(): Int {
        return tags.size
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags[position]

        // A null name shows "Unnamed Tag".
        holder.tagNameText.setText(tag.name ?: "Unnamed Tag")

        // Built with the adapter, the tag and 1; PostAdapter passes 0 for its posts.
        holder.itemView.setOnClickListener(app.ui2.ItemClickListener(this, tag, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Inaita XML ya item ya tag
        val itemView = inflater.inflate(R.layout.cardview_tag, parent, false)
        return TagViewHolder(this, itemView)
    }
}
