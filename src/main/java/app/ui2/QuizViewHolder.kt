/*
 * Caches the question text view and the RadioGroup that QuizAdapter clears and refills with option
 * buttons on every bind.
 */
package app.ui2

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.dhahaba.R

class QuizViewHolder(
    private val adapter: QuizAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val questionText: TextView = itemView.findViewById(R.id.questionText)

    val optionsGroup: RadioGroup = itemView.findViewById(R.id.optionsGroup)
}
