/*
 * Shows each quiz as a question with a radio group whose option buttons are built at bind time.
 * savedAnswers maps a quiz id to an option id and is read on every bind to restore the checked
 * button. A QuizOptionListener for the quiz id is attached only after that restore.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import app.category.QuizCallback
import com.example.dhahaba.R
import com.google.android.material.radiobutton.MaterialRadioButton
import com.example.dhahaba.data.model.Quiz

class QuizAdapter(
    var quizzes: List<Quiz>,
    private val savedAnswers: LinkedHashMap<String, String>,
    @JvmField val answerHandler: QuizCallback
) : RecyclerView.Adapter<QuizViewHolder>() {

    override fun getItemCount(): Int = quizzes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizViewHolder {
        val layoutId = R.layout.cardview_quiz

        val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return QuizViewHolder(this, itemView)
    }

    override fun onBindViewHolder(holder: QuizViewHolder, position: Int) {
        val quiz = quizzes[position]
        val questionText = quiz.text ?: "No question text"

        holder.questionText.setText(questionText)

        // Recycled holders still carry the previous question's listener, buttons and checked
        // state, so all are cleared before new buttons go in and the saved choice is restored.
        holder.optionsGroup.setOnCheckedChangeListener(null)
        holder.optionsGroup.removeAllViews()
        holder.optionsGroup.clearCheck()

        // A quiz without an id keeps the cleared, empty group and gets no listener.
        val quizId = quiz.id ?: return

        val savedOptionId = savedAnswers[quizId]
        // -1 marks that no built button matched the saved option; generated view ids are always
        // positive.
        var checkedViewId = -1

        quiz.options?.forEach { option ->
            val optionId = option.id ?: return@forEach
            val optionText = option.text ?: "No option text"

            val radioButton = MaterialRadioButton(holder.itemView.context, null).apply {
                // RadioGroup tracks and checks its buttons by view id, so each new button needs a
                // unique one.
                id = View.generateViewId()
                setText(optionText)
                tag = optionId
                layoutParams = RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            // If two options share the saved id, the later button wins.
            if (optionId == savedOptionId) {
                checkedViewId = radioButton.id
            }

            holder.optionsGroup.addView(radioButton)
        }
        if (checkedViewId != -1) {
            holder.optionsGroup.check(checkedViewId)
        }
        // Set after check(), so restoring the saved choice does not fire the listener.
        holder.optionsGroup.setOnCheckedChangeListener(
            QuizOptionListener(quizId, this)
        )
    }
}
