/*
 * Builds a review list of quizzes where each row shows its number, its question, the text of the
 * user's chosen option, the text of the correct option, and a green check or red cross. Option ids
 * from userAnswers and quiz.answer are turned into display text by findOptionText.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.dhahaba.R
import com.example.dhahaba.data.model.Option
import com.example.dhahaba.data.model.Quiz

class ResultAdapter(
    private val quizzes: List<Quiz>,
    private val userAnswers: Map<String, String>
) : RecyclerView.Adapter<ResultViewHolder>() {
    override fun getItemCount(): Int {
        return quizzes.size
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        val quiz = quizzes[position]
        // A quiz with no id at position 3 is looked up as "unknown_q_3".
        val quizId = quiz.id ?: "unknown_q_$position"

        val userAnswerOptionId = userAnswers[quizId]
        val correctAnswerOptionId = quiz.answer

        // The null check keeps an unanswered question from counting as correct when quiz.answer is
        // also null.
        val isCorrect = userAnswerOptionId != null && userAnswerOptionId == correctAnswerOptionId
        // Position 0 shows as "1.".
        holder.numberText.setText("${position + 1}.")
        holder.questionText.setText(quiz.text ?: "N/A")
        val userAnswerText = findOptionText(userAnswerOptionId, quiz.options) ?: "No Answer"
        holder.userAnswerText.setText(userAnswerText)
        val correctAnswerText = findOptionText(correctAnswerOptionId, quiz.options) ?: "N/A"
        holder.correctAnswerText.setText(correctAnswerText)

        if (isCorrect) {
            holder.statusIcon.setImageResource(R.drawable.circle_check_3)
            holder.statusIcon.setColorFilter(ContextCompat.getColor(holder.itemView.context, android.R.color.holo_green_dark))
        } else {
            holder.statusIcon.setImageResource(R.drawable.circle_x_1)
            holder.statusIcon.setColorFilter(ContextCompat.getColor(holder.itemView.context, android.R.color.holo_red_dark))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.cardview_result, parent, false)
        return ResultViewHolder(itemView)
    }
    /**
     * Returns the text of the first option whose id matches. It returns null when either argument
     * is null, when nothing matches, or when that option's text is null.
     */
    private fun findOptionText(optionId: String?, options: List<Option>?): String? {
        if (optionId == null || options == null) return null
        return options.find { it.id == optionId }?.text
    }
}
