/*
 * Wraps two remote lookups, tags for a project and posts for a tag within a project, in Kotlin
 * Result values, so callers get failures instead of thrown exceptions. Each method logs the
 * request, switches to the IO dispatcher, gets the API from ApiHolder, and sorts the reply into
 * three outcomes: the list on success, a failure when a successful reply lacks its list, or a
 * failure carrying the status code and message. Exceptions thrown along the way are returned as
 * failures too. The class holds no state, so the methods may be called in any order.
 */
package data.remote

import android.util.Log
import app.network.api.ApiHolder
import com.example.dhahaba.data.model.Post
import com.example.dhahaba.data.model.Tag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CategoryApiHandler {
    suspend fun fetchTags(projectId: Int): Result<List<Tag>> {
        Log.d("CategoryApiHandler", "Fetching tags for project ID: $projectId")
        return withContext(Dispatchers.IO) {
            try {
                val api = ApiHolder.getApi()
                val response = api.getTags(projectId)
                if (response.isSuccessful) {
                    // An empty list still counts as success; only a missing body or a null tags
                    // field becomes a failure.
                    if (response.body()?.tags != null) {
                        val list = response.body()!!.tags!!
                        Log.i("CategoryApiHandler", "Success: Fetched ${list.size} tags for project $projectId.")
                        Result.success(list)
                    } else {
                        val msg = "API Success (Tags Project $projectId) but null body/list."
                        Log.w("CategoryApiHandler", msg)
                        Result.failure(Exception(msg))
                    }
                } else {
                    val msg = "API Error (Tags Project $projectId): ${response.code()} ${response.message()}"
                    // The error body is read only for the log, with "N/A" when there is none; the
                    // returned exception carries just the code and message.
                    val errorBody = response.errorBody()?.string() ?: "N/A"
                    Log.e("CategoryApiHandler", "$msg - Body: $errorBody")
                    Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                // Exceptions from getApi, the call itself or reading the body end up here and are
                // returned as the failure itself.
                Log.e("CategoryApiHandler", "Network/Processing Error (Tags Project $projectId): ${e.message}", e)
                Result.failure(e)
            }
        }
    }

    suspend fun fetchPosts(tagId: Int, projectId: Int): Result<List<Post>> {
        Log.d("CategoryApiHandler", "Fetching posts for Tag ID: $tagId, Project ID: $projectId")
        return withContext(Dispatchers.IO) {
            try {
                val api = ApiHolder.getApi()
                // Project ID is passed first and tag ID second, the reverse of this method's own
                // parameter order.
                val response = api.getPostsByTag(projectId, tagId)
                if (response.isSuccessful) {
                    if (response.body()?.posts != null) {
                        val list = response.body()!!.posts!!
                        Log.i("CategoryApiHandler", "Success: Fetched ${list.size} posts for tag $tagId.")
                        Result.success(list)
                    } else {
                        val msg = "API Success (Posts Tag $tagId) but null body/list."
                        Log.w("CategoryApiHandler", msg)
                        Result.failure(Exception(msg))
                    }
                } else {
                    val msg = "API Error (Posts Tag $tagId): ${response.code()} ${response.message()}"
                    val errorBody = response.errorBody()?.string() ?: "N/A"
                    Log.e("CategoryApiHandler", "$msg - Body: $errorBody")
                    Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                Log.e("CategoryApiHandler", "Network/Processing Error (Posts Tag $tagId): ${e.message}", e)
                Result.failure(e)
            }
        }
    }
}
