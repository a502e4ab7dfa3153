/*
 * Retrofit interface for the project's REST endpoints in the Java form of Kotlin suspend
 * functions. Each method takes a Continuation and returns Object, and coroutine callers receive a
 * Response that holds a tag, post or quiz list body.
 */
package app.network.api;

import retrofit2.Response;

import retrofit2.http.GET;
import retrofit2.http.Path;

import com.example.dhahaba.data.model.PostListResponse;
import com.example.dhahaba.data.model.QuizListResponse;
import com.example.dhahaba.data.model.TagListResponse;

import kotlin.coroutines.Continuation;

public interface ProjectApi {
    @GET("tags/{projectId}")
    Object getTags(@Path("projectId") int projectId, Continuation<? super Response<TagListResponse>> continuation);

    @GET("post-tag/{project}/{tagId}")
    Object getPostsByTag(@Path("project") int project, @Path("tagId") int tagId, Continuation<? super Response<PostListResponse>> continuation);

    /**
     * The quiz project id is fixed in the path rather than passed in.
     */
    @GET("quiz-project/1")
    Object getQuizProjects(Continuation<? super Response<QuizListResponse>> continuation);
}
