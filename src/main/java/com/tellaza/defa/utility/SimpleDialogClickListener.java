/*
 * Dialog click listener that closes the dialog whichever button was pressed and then, when a
 * callback was supplied, calls its onOk; with a null callback it only closes the dialog.
 */
package com.tellaza.defa.utility;

import android.content.DialogInterface;

public final class SimpleDialogClickListener implements DialogInterface.OnClickListener {

    public final Dialog.SimpleDialogCallback callback;

    public SimpleDialogClickListener(Dialog.SimpleDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

        if (callback != null) {
            callback.onOk();
        }
    }
}
