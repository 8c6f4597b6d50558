package com.tellaza.defa.utility;

import android.content.DialogInterface;

import com.tellaza.defa.pb1.activity.PickupTimeActivity$1$1;

public final class SimpleDialogClickListener implements DialogInterface.OnClickListener {

    public final Dialog.SimpleDialogCallback callback;

    public SimpleDialogClickListener(Dialog.SimpleDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();

        if (callback != null) {
            ((PickupTimeActivity$1$1) callback).this$1.this$0.finish();
            ((PickupTimeActivity$1$1) callback).this$1.this$0.animateBack();
        }
    }
}
