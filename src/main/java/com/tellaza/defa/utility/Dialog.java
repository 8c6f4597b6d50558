package com.tellaza.defa.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.tellaza.defa.R;

public class Dialog {

    public static ProgressDialog dialog;

    /*
     * STATICS
     */


    /**
     * Simple utility function to show a Toast for simple messages.
     */
    public static void displayToast (Context context, String text) {
        try {
            if ( (text!=null) && !text.equals("")) {
                if (text.length()<=20) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                } else if (text.length()>20) {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Hide and remove the waiting progress dialog.
     */
    public static void hideProgressDialog() {
        try {
            if (dialog!=null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Utility function to show a pre-formatted message box.
     *
     * @param context
     *            The context of the activity where this is used
     * @param title
     *            The title to show on the message box
     * @param text
     *            The text to show on the message box
     */
    public static void showAlertDialog( Context context,
                                        String title,
                                        String text
                                    ) {
        try {

            // Prepare the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Setup the dialog
            if (title!=null) {
                builder.setTitle(title);
            }
            if (text!=null) {
                builder.setMessage(text);
            }
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Show the dialog
            builder.show();

        } catch (Exception exception) {
        }
    }


    /**
     * Display the Waiting progress dialog.
     *
     * @param context
     *            The context of the activity where this is used
     * @param message
     *            The text to show on the progress dialog
     */
    public static void showProgressDialog(  final Context context,
                                            final String message,
                                            final DialogInterface.OnCancelListener onCancelListener
    ) {
        try {
            if (dialog!=null) {
                return;
            }
            dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                        // Don't propagate
                        return true;
                    }
                    return false;
                }
            });
            // if we have a cancel listener, make the dialog cancelable ...
            dialog.setCancelable(onCancelListener != null);
            if (onCancelListener != null) {
                // ... but keep it open when touching outside it
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(onCancelListener);
            }
            dialog.show();
        } catch (Exception exception) {
        }
    }


    /*
     * NESTED
     */

    /**
     * Callback after pressing the OK button on a simple dialog
     */
    public interface SimpleDialogCallback {
        void onOk();
    }

}
