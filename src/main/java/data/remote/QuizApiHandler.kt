/*
 * Fetches quiz questions on the IO dispatcher and returns them as a Result, turning failures into
 * Result values.
 */
package data.remote

import android.util.Log
import app.network.api.ApiHolder
import com.example.dhahaba.data.model.Quiz
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuizApiHandler {
    suspend fun fetchQuizzes(): Result<List<Quiz>> = withContext(Dispatchers.IO) {
        try {
            val api = ApiHolder.getApi()
            val resp = api.getQuizProjects()
            if (resp.isSuccessful) {
                // The questions come from getQuizProjects; only a null body or list fails, and an
                // empty list succeeds.
                if (resp.body()?.questions != null) {
                    val list = resp.body()!!.questions!!
                    Log.i("QuizApiHandler", "Fetched ${list.size} quiz questions")
                    Result.success(list)
                } else {
                    Result.failure(Exception("API Success but null questions list"))
                }
            } else {
                // This failure carries only the status code and is not logged.
                Result.failure(Exception("API Error fetching quizzes: ${resp.code()}"))
            }
        } catch (e: Exception) {
            Log.e("QuizApiHandler", "Fetch Quizzes Error: ${e.message}", e)
            Result.failure(e)
        }
    }
}
