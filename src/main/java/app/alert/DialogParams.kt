/*
 * Holds the mutable settings DialogBuilder reads when it shows a dialog. Every field starts null
 * except cancelable, which starts true.
 */
package app.alert

import android.content.DialogInterface

/** What an alert dialog shows: title, message, buttons and whether Back or an outside tap closes it. */
class DialogParams {
    var title: CharSequence? = null
    var message: CharSequence? = null
    var positiveButtonText: CharSequence? = null
    var positiveButtonListener: DialogInterface.OnClickListener? = null
    var negativeButtonText: CharSequence? = null
    var negativeButtonListener: DialogInterface.OnClickListener? = null
    var cancelable = true
}
