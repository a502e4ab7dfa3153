/*
 * Shows the graded results for the quiz questions and answers passed in its arguments. onCreate
 * reads the parcelable list "arg_quizzes" and the serializable map "arg_answers", using the typed
 * getters on API 33 and above and the untyped ones below. onViewCreated binds a ResultAdapter only
 * when both values arrived; otherwise the list stays empty and the gap is only logged.
 */
package app.category

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.ResultAdapter
import com.example.dhahaba.R
import com.example.dhahaba.data.model.Quiz
import java.util.ArrayList
import java.util.HashMap

@Suppress("DEPRECATION", "UNCHECKED_CAST")
class QuizSummaryFragment : Fragment() {

    private val TAG = "QuizSummaryFragment"

    lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ResultAdapter

    private var quizzes: ArrayList<Quiz>? = null
    private var answers: HashMap<String, String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { b ->
            quizzes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                b.getParcelableArrayList("arg_quizzes", Quiz::class.java)
            else
                b.getParcelableArrayList("arg_quizzes")
            answers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                // The HashMap class token gives an untyped map, so the cast to a String map is
                // unchecked. It yields null if the stored object is not a HashMap.
                b.getSerializable("arg_answers", HashMap::class.java) as? HashMap<String, String>
            else
                b.getSerializable("arg_answers") as? HashMap<String, String>
            Log.d(TAG, "Received ${quizzes?.size} quizzes and ${answers?.size} answers")
        }
        // This also covers a fragment created with no arguments at all.
        if (quizzes == null || answers == null) Log.e(TAG, "Did not receive necessary data!")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_quiz_summary, container, false)
        recyclerView = view.findViewById(R.id.summaryRecyclerView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val contents = quizzes
        val answersMap = answers
        // If either value is missing, the RecyclerView gets no adapter and no layout manager, so
        // it shows nothing.
        if (contents != null && answersMap != null) {
            adapter = ResultAdapter(contents, answersMap)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
        }
    }
}
