/*
 * Gathers dialog settings in a DialogParams and turns them into a shown androidx AlertDialog in
 * one step. Only the positive button has a setter here; other fields are set on params directly
 * before show.
 */
package app.alert

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** Collects [params] and shows them as an androidx AlertDialog. */
class DialogBuilder(private val context: Context) {
    val params = DialogParams()

    fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener?) {
        params.positiveButtonText = text
        params.positiveButtonListener = listener
    }

    /**
     * Each call builds and shows a new dialog, so calling it twice shows two.
     */
    fun show(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(params.title)
        .setMessage(params.message)
        .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
        .setNegativeButton(params.negativeButtonText, params.negativeButtonListener)
        .setCancelable(params.cancelable)
        .show()
}
