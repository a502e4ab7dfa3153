/*
 * Drives a list screen through a small state machine. onCreate reads the arguments to choose the
 * content type and project, and onViewCreated chooses between tags and posts. The fetch methods
 * either show again what the adapters already hold, or go through load, which runs the suspend
 * fetch in the view's lifecycle scope and shows an error with Retry on failure. Success paths end
 * in showList, which sets the RecyclerView's adapter and records the shown state. state and
 * selectedTag outlive the view, so a returning view can skip fetching again.
 */
package app.category

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.MultiCallback
import app.ui2.PostAdapter
import app.ui2.TagAdapter
import com.example.dhahaba.MainActivity
import com.example.dhahaba.R
import com.example.dhahaba.data.model.Post
import com.example.dhahaba.data.model.Tag
import data.remote.CategoryApiHandler
import kotlinx.coroutines.launch

/**
 * Lists a project's tags and then the tapped tag's posts ([ContentType.TAGS_THEN_POSTS]), or the
 * posts of one fixed tag at once ([ContentType.DIRECT_POSTS]). A tapped post opens
 * [PostDetailFragment] on the back stack.
 */
class CategoryFragment : Fragment() {

    /** MultiCallback refreshes by ordinal: 1 and 3 refetch the tags, 2 and 4 the selected tag's posts. */
    enum class State { IDLE, LOADING_TAGS, LOADING_POSTS, SHOWING_TAGS, SHOWING_POSTS, ERROR }

    val logTag = "CategoryFragment"

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var messageTextView: TextView
    private lateinit var retryButton: Button

    private val apiHandler by lazy { CategoryApiHandler() }
    /**
     * Tapping a tag row fetches its posts; the cast assumes the tag adapter reports only Tag
     * items.
     */
    private val tagAdapter = TagAdapter { fetchPostsForTag(it as Tag, forceRefresh = false) }
    private val postAdapter = PostAdapter { openPost(it as Post) }

    /**
     * These are fragment fields, not view fields, so they survive a destroyed view and guide
     * onViewCreated when the view comes back.
     */
    var state = State.IDLE
    var selectedTag: Tag? = null
    private var contentType = ContentType.TAGS_THEN_POSTS
    /**
     * Stays -1 when the arguments give no project id; that value is passed to the API as it is.
     */
    private var projectId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle.EMPTY
        // A missing or unrecognized content_type falls back to TAGS_THEN_POSTS.
        contentType = args.getSerializable("content_type") as? ContentType ?: ContentType.TAGS_THEN_POSTS
        // A direct list takes its posts from the fixed tag of the fixed project.
        if (contentType == ContentType.DIRECT_POSTS) {
            projectId = args.getInt("fixed_tag_project", -1)
            selectedTag = Tag(args.getInt("fixed_tag_id", -1), null)
        } else {
            projectId = args.getInt("project_id", -1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_category, container, false)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        progressBar = view.findViewById(R.id.progressBar)
        messageTextView = view.findViewById(R.id.messageView)
        retryButton = view.findViewById(R.id.retryButton)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView.layoutManager = LinearLayoutManager(context)
        swipeRefreshLayout.setOnRefreshListener(MultiCallback(3, this))
        // A returning view shows the list it had without fetching it again.
        val tag = selectedTag
        // Example: coming back from a post's detail with state SHOWING_POSTS and a selected tag
        // takes this branch. fetchPostsForTag then finds the same tag already showing and only
        // shows the adapter again. A DIRECT_POSTS screen on first creation also takes it, but
        // state is IDLE there, so it fetches.
        if (tag != null && (contentType == ContentType.DIRECT_POSTS || state == State.SHOWING_POSTS)) {
            fetchPostsForTag(tag, forceRefresh = false)
        } else {
            fetchTags(forceRefresh = false)
        }
    }

    /** Shows the project's tags, fetched again unless they are loaded and no refresh is forced. */
    fun fetchTags(forceRefresh: Boolean) {
        // Clearing the selection makes a recreated view return to the tag list instead of the
        // posts.
        selectedTag = null
        // Cached tags are reused only when there are some, so an empty result is fetched again on
        // every visit.
        if (!forceRefresh && tagAdapter.tags.isNotEmpty()) {
            showList(tagAdapter, State.SHOWING_TAGS, "No tags found.")
            return
        }
        // Retry always forces a refetch, so it never lands on the cached branch above.
        load(State.LOADING_TAGS, forceRefresh, { fetchTags(forceRefresh = true) }) {
            // Only success is handled here; load turns a failure into the error view.
            apiHandler.fetchTags(projectId).onSuccess { tags ->
                tagAdapter.tags = tags
                tagAdapter.notifyDataSetChanged()
                showList(tagAdapter, State.SHOWING_TAGS, "No tags found.")
            }
        }
    }

    /** Shows the tag's posts, fetched again unless they are loaded and no refresh is forced. */
    fun fetchPostsForTag(tag: Tag, forceRefresh: Boolean) {
        // The network is skipped only when all three hold: the same tag, its posts on screen, and
        // no forced refresh. A different tag or any other state fetches.
        if (!forceRefresh && tag == selectedTag && state == State.SHOWING_POSTS) {
            showList(postAdapter, State.SHOWING_POSTS, "No posts found.")
            return
        }
        // Recorded before the request, so a failure leaves this tag selected with state ERROR.
        selectedTag = tag
        load(State.LOADING_POSTS, forceRefresh, { fetchPostsForTag(tag, forceRefresh = true) }) {
            apiHandler.fetchPosts(tag.id, projectId).onSuccess { posts ->
                postAdapter.posts = posts
                postAdapter.notifyDataSetChanged()
                showList(postAdapter, State.SHOWING_POSTS, "No posts found.")
            }
        }
    }

    /**
     * Runs one fetch: the progress bar shows unless a pull refresh already shows the spinner, and a
     * failure shows its message with a Retry button that runs [retry].
     */
    private fun load(loading: State, forceRefresh: Boolean, retry: () -> Unit, fetch: suspend () -> Result<*>) {
        // The loading state is set at once, so a check in fetchPostsForTag during the load never
        // sees SHOWING_POSTS.
        state = loading
        if (!swipeRefreshLayout.isRefreshing) progressBar.visibility = View.VISIBLE
        messageTextView.visibility = View.GONE
        retryButton.visibility = View.GONE
        Log.d(logTag, "Loading $loading (forceRefresh=$forceRefresh)")
        // The view's lifecycle scope cancels this coroutine when the view is destroyed, so it
        // never updates views that are gone.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = fetch()
            progressBar.visibility = View.GONE
            // Ends a pull refresh whether the fetch succeeded or failed.
            swipeRefreshLayout.isRefreshing = false
            // On success the fetch lambda has already called showList, so only a failure needs
            // handling here.
            result.onFailure { e ->
                state = State.ERROR
                recyclerView.visibility = View.GONE
                messageTextView.text = "Could not load: ${e.message}"
                messageTextView.visibility = View.VISIBLE
                // The listener is replaced on each failure, so Retry always repeats the latest
                // failed request.
                retryButton.setOnClickListener { retry() }
                retryButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Example: zero tags gives state SHOWING_TAGS, the list hidden, and "No tags found." shown in
     * its place.
     */
    private fun showList(adapter: RecyclerView.Adapter<*>, shown: State, emptyMessage: String) {
        state = shown
        recyclerView.adapter = adapter
        val empty = adapter.itemCount == 0
        recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
        messageTextView.text = emptyMessage
        messageTextView.visibility = if (empty) View.VISIBLE else View.GONE
        retryButton.visibility = View.GONE
    }

    private fun openPost(post: Post) {
        val detail = PostDetailFragment().apply {
            // The post is passed in the arguments under arg_post. If the host activity is not a
            // MainActivity, nothing opens.
            arguments = Bundle().apply { putParcelable("arg_post", post) }
        }
        (activity as? MainActivity)?.addFragment(detail, "post_detail", true)
    }
}
