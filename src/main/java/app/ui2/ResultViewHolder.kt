/*
 * Holds the result card's number, question, user-answer and correct-answer text views plus the
 * status icon, found once so ResultAdapter can fill them on each bind.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.dhahaba.R

class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val numberText: TextView = itemView.findViewById(R.id.numberTextView)
    val questionText: TextView = itemView.findViewById(R.id.questionTextView)
    val userAnswerText: TextView = itemView.findViewById(R.id.userAnswerTextView)
    val correctAnswerText: TextView = itemView.findViewById(R.id.correctAnswerTextView)

    val statusIcon: ImageView = itemView.findViewById(R.id.statusIcon)
}
