/*
 * Holds the post card's image view and three text views, looked up once when the holder is created
 * so PostAdapter can set them on each bind without searching the layout again.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.dhahaba.R

class PostViewHolder(
    private val adapter: PostAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    // Hakikisha IDs hizi ni sawa na kwenye layout.xml
    val postImage: ImageView = itemView.findViewById(R.id.postImage)
    val titleText: TextView = itemView.findViewById(R.id.titleText)
    val summaryText: TextView = itemView.findViewById(R.id.summaryText)
    val dateText: TextView = itemView.findViewById(R.id.dateText)
}
