/*
 * Exercises the category and quiz API handlers under Robolectric. Successful fetches must give
 * Results holding the parsed tags, posts and quizzes. Requests for a project or tag with no data
 * must fail, the tags one with a message naming status 404. A fetch made with no active network
 * must fail with an IOException.
 */
package data.remote

import android.content.Context
import android.net.ConnectivityManager
import com.example.dhahaba.goOnline
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ApiHandlersTest {
    @Before fun online() = goOnline()

    @Test fun handlersReturnTheStandInData() = runBlocking {
        assertEquals(listOf("Vitamini A", "Vitamini C", "Madini"), CategoryApiHandler().fetchTags(1).getOrThrow().map { it.name })
        val posts = CategoryApiHandler().fetchPosts(tagId = 2, projectId = 1).getOrThrow()
        assertEquals(listOf("Machungwa"), posts.map { it.jina })
        // The post body keeps its HTML markup rather than being reduced to plain text.
        assertTrue(posts[0].maudhui!!.startsWith("<p>"))
        val quizzes = QuizApiHandler().fetchQuizzes().getOrThrow()
        assertEquals(listOf("q1", "q2", "q3"), quizzes.map { it.id })
        assertEquals("b", quizzes[2].answer)
        assertEquals(listOf("Mchele", "Jua", "Maji"), quizzes[2].options!!.map { it.text })
    }

    @Test fun serverErrorIsAFailure() = runBlocking {
        val tags = CategoryApiHandler().fetchTags(99)
        assertTrue(tags.exceptionOrNull()!!.message!!.contains("404"))
        assertTrue(CategoryApiHandler().fetchPosts(tagId = 9, projectId = 1).isFailure)
    }

    @Test fun offlineIsAFailure() = runBlocking {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing both the default-network flag and the active network info leaves no connection
        // to report, whichever of the two the handler checks.
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)
        assertTrue(QuizApiHandler().fetchQuizzes().exceptionOrNull() is IOException)
    }
}
