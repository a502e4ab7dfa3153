/*
 * Dialog button listener that dismisses the dialog when clicked, for every stored which value and
 * any button pressed.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int which;

    public DismissClickListener(int which) {
        this.which = which;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.which) {
            case 0:
                 dialog.dismiss();
                 break;
            default:
                dialog.dismiss();
        }
    }
}
