/*
 * Checks CategoryFragment's states within MainActivity. Tag lists lead to post lists and then to a
 * detail screen, pull to refresh refetches whatever is showing, and failures and empty results
 * show a message. Each test waits for a State value rather than a fixed delay.
 */
package app.category

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.category.CategoryFragment.State
import com.example.dhahaba.MainActivity
import com.example.dhahaba.R
import com.example.dhahaba.goOnline
import com.example.dhahaba.layOut
import com.example.dhahaba.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryFragmentTest {
    /**
     * Runs before each test, ahead of any activity being built.
     */
    @Before fun online() = goOnline()

    private lateinit var activity: MainActivity

    /**
     * The fragment takes its content type and any extra Int arguments, such as project_id, from a
     * Bundle. Each call builds a fresh activity and replaces the field.
     */
    private fun open(type: ContentType, vararg ints: Pair<String, Int>): CategoryFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = CategoryFragment().apply {
            arguments = Bundle().apply { putSerializable("content_type", type); ints.forEach { putInt(it.first, it.second) } }
        }
        activity.addFragment(fragment, "category", true)
        waitFor { fragment.isResumed }
        return fragment
    }

    private fun list(f: CategoryFragment) = layOut(f.requireView().findViewById(R.id.recyclerView))
    /**
     * Reads only the rows attached to the RecyclerView, so it sees what is laid out, not the whole
     * adapter.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    private fun message(f: CategoryFragment) = f.requireView().findViewById<TextView>(R.id.messageView)

    @Test fun tagsThenPostsThenPostDetail() {
        val f = open(ContentType.TAGS_THEN_POSTS, "project_id" to 1)
        waitFor { f.state == State.SHOWING_TAGS }
        assertEquals(listOf("Vitamini A", "Vitamini C", "Madini"), texts(list(f), R.id.tagNameText))
        list(f).getChildAt(0).performClick()
        waitFor { f.state == State.SHOWING_POSTS }
        // List titles show upper-cased. The detail screen below shows the same post as "Karoti na
        // macho", and there the date gains a "Date: " prefix.
        assertEquals(listOf("KAROTI NA MACHO", "MBOGA ZA MAJANI"), texts(list(f), R.id.titleText))
        assertEquals("2024-03-01", texts(list(f), R.id.dateText)[0])
        list(f).getChildAt(0).performClick()
        // Waits until the content frame holds a PostDetailFragment, then takes it from the same
        // lookup.
        val detail = activity.supportFragmentManager.let { fm -> waitFor { fm.findFragmentById(R.id.content_frame) is PostDetailFragment }; fm.findFragmentById(R.id.content_frame) as PostDetailFragment }
        assertEquals("Karoti na macho", detail.detailTitle.text.toString())
        assertEquals("Date: 2024-03-01", detail.detailDate.text.toString())
        assertTrue(detail.detailContent.text.contains("Vitamini A husaidia macho"))
        assertEquals("Karoti na macho", activity.supportActionBar!!.title)
        // Back returns to the same posts, without fetching them again.
        activity.onBackPressed()
        // Identity with f shows that the same fragment instance came back, still holding its state
        // and loaded posts.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.content_frame) === f && f.isResumed }
        assertEquals(State.SHOWING_POSTS, f.state)
        assertEquals(2, list(f).childCount)
    }

    @Test fun pullRefreshRefetchesByState() {
        val f = open(ContentType.DIRECT_POSTS, "fixed_tag_id" to 1, "fixed_tag_project" to 2)
        waitFor { f.state == State.SHOWING_POSTS }
        assertEquals(listOf("VIDEO: SAHANI YA LISHE BORA"), texts(list(f), R.id.titleText))
        val swipe = f.swipeRefreshLayout
        // SwipeRefreshLayout keeps its listener in the private mListener field with no getter, so
        // reflection fetches it and onRefresh mimics a pull without a touch gesture.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        swipe.isRefreshing = true
        pull.onRefresh()
        // The state changes synchronously inside onRefresh, before any reply arrives.
        assertEquals(State.LOADING_POSTS, f.state)
        waitFor { f.state == State.SHOWING_POSTS }
        assertFalse(swipe.isRefreshing)
        // Switches the fragment to tags, so the next pull shows that refresh refetches by the
        // current state.
        f.fetchTags(forceRefresh = true)
        waitFor { f.state == State.SHOWING_TAGS }
        pull.onRefresh()
        assertEquals(State.LOADING_TAGS, f.state)
        waitFor { f.state == State.SHOWING_TAGS }
    }

    @Test fun failedFetchOffersRetryAndEmptyListSaysSo() {
        val f = open(ContentType.TAGS_THEN_POSTS, "project_id" to 99)
        waitFor { f.state == State.ERROR }
        // project_id 99 makes the fetch fail, and the message carries the 404 status.
        assertTrue(message(f).text.contains("404"))
        val retry = f.requireView().findViewById<Button>(R.id.retryButton)
        assertTrue(retry.isShown)
        retry.performClick()
        // Retry moves to loading at once, before the fetch completes.
        assertEquals(State.LOADING_TAGS, f.state)
        waitFor { f.state == State.ERROR }
        // A refresh in the error state runs nothing and stops the spinner.
        f.swipeRefreshLayout.isRefreshing = true
        app.ui.MultiCallback(3, f).onRefresh()
        assertEquals(State.ERROR, f.state)
        assertFalse(f.swipeRefreshLayout.isRefreshing)

        // A second open builds a new activity; tag 3 of project 1 yields no posts.
        val empty = open(ContentType.DIRECT_POSTS, "fixed_tag_id" to 3, "fixed_tag_project" to 1)
        waitFor { empty.state == State.SHOWING_POSTS }
        assertEquals("No posts found.", message(empty).text.toString())
        assertTrue(message(empty).isShown)
    }
}
