package app.network.api

import retrofit2.Response

import retrofit2.http.GET
import retrofit2.http.Path

import com.example.dhahaba.data.model.PostListResponse
import com.example.dhahaba.data.model.QuizListResponse
import com.example.dhahaba.data.model.TagListResponse

/**
 * Each method is a suspend function, called from a coroutine.
 * Wrapping in Response means HTTP error codes come back as a value instead of a thrown exception.
 */
interface ProjectApi {
    @GET("tags/{projectId}")
    suspend fun getTags(@Path("projectId") projectId: Int): Response<TagListResponse>

    @GET("post-tag/{project}/{tagId}")
    suspend fun getPostsByTag(@Path("project") project: Int, @Path("tagId") tagId: Int): Response<PostListResponse>

    /**
     * The project id is fixed in the path here, unlike the other two calls.
     */
    @GET("quiz-project/1")
    suspend fun getQuizProjects(): Response<QuizListResponse>
}
