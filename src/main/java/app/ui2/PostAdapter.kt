/*
 * Lists posts in a RecyclerView: onCreateViewHolder inflates a card into a PostViewHolder, and
 * onBindViewHolder fills its title, summary, date and image from the post at that position. Both
 * getItemCount and binding read the mutable posts property directly.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.category.ItemClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.example.dhahaba.R
import com.example.dhahaba.data.model.Post

class PostAdapter(
    @JvmField val clickHandler: ItemClickListener
) : RecyclerView.Adapter<PostViewHolder>() {
    var posts: List<Post> = emptyList() // Anza na orodha tupu

    override fun getItemCount(): Int {
        return posts.size
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val post = posts[position]

        // A null jina shows "No Title"; otherwise the title is uppercased, so "habari" displays as
        // "HABARI".
        holder.titleText.setText(post.jina?.uppercase() ?: "No Title")
        holder.summaryText.setText(post.utangulizi ?: "Summary")
        holder.dateText.setText(post.tarehe ?: "")

        // Load the post image with the request options and transformation applied
        Glide
            .with(holder.itemView.context)
            .load(post.picha)
            .fitCenter()
            .dontAnimate()
            .transform(CenterCrop())
            .into(holder.postImage)

        // A new listener is built on every bind, so a recycled row carries its current post;
        // TagAdapter passes 1 here instead of 0.
        holder.itemView.setOnClickListener(app.ui2.ItemClickListener(this, post, 0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val postView = inflater.inflate(R.layout.cardview_post, parent, false)
        return PostViewHolder(this, postView)
    }
}
