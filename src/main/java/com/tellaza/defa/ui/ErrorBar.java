/*
 * Turns any Throwable into a top snackbar for showing errors. make picks a message by the
 * throwable's type, then builds the TSnackbar on the given view and recolours it red with white
 * text. HTTP errors keep their status message, and Bluetooth errors map by kind to string
 * resources. Timeouts get a fixed text, and anything else is read from its message, where a set of
 * numeric codes map to resources. The snackbar is returned unshown, so the caller decides when to
 * show it.
 */
package com.tellaza.defa.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.tellaza.defa.R;
import com.tellaza.defa.api.bluetooth.util.BluetoothException;

import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

public final class ErrorBar {

    //region Public utility methods

    public static TSnackbar make(Context context, View view, Throwable throwable, int duration) {
        String msg;

        if (throwable instanceof HttpException) {
            msg = ((HttpException) throwable).message();
        } else if (throwable instanceof BluetoothException) {
            BluetoothException.Error error = ((BluetoothException) throwable).getError();
            // GATT_FAILURE and any unlisted kind both end at the unknown-error text, while the
            // four kinds listed together share one suggestion message.
            switch (error) {
                case CONNECTION_FAILED:
                    msg = context.getString(R.string.error_bluetooth_conn_fail);
                    break;
                case GATT_FAILURE:
                    msg = context.getString(R.string.error_unknown);
                    break;
                case LOST_CONTACT:
                case DFU_FAILED:
                case BLUETOOTH_TURNED_OFF:
                case DEVICE_REMOVED:
                    msg = context.getString(R.string.dialog_blue_suggestion);
                    break;
                default:
                    msg = context.getString(R.string.error_unknown);
                    break;
            }
        } else if (throwable instanceof TimeoutException) {
            msg = context.getString(R.string.error_timeout);
        } else {
            msg = throwable.getMessage();
            // A throwable with no message falls back to the unknown-error text.
            if (msg == null) {
                msg = context.getString(R.string.error_unknown);
            } else {
                // Codes "1" to "7" each pick a dedicated resource. Any other all-digit message,
                // such as "12", becomes the unknown-error text, and so does an empty one, since
                // isDigitsOnly accepts it. Readable text such as "Card blocked" is shown as it
                // stands.
                switch (msg) {
                    case "1":
                        msg = context.getString(R.string.error_no_bike);
                        break;
                    case "2":
                        msg = context.getString(R.string.error_no_pass);
                        break;
                    case "3":
                        // The no-card text is a format string, and its placeholder is filled with
                        // an empty string.
                        msg = String.format(context.getString(R.string.error_no_card), "");
                        break;
                    case "4":
                        msg = context.getString(R.string.dialog_blue_suggestion);
                        break;
                    case "5":
                        msg = context.getString(R.string.error_bluetooth_conn_fail);
                        break;
                    case "6":
                        msg = context.getString(R.string.error_already_there_discharging_bike);
                        break;
                    case "7":
                        msg = context.getResources().getString(R.string.error_occurred_when_updating);
                        break;
                    default:
                        // numeric codes without a dedicated message
                        if (TextUtils.isDigitsOnly(msg))
                            msg = context.getString(R.string.error_unknown);
                        break;
                }
            }
        }

        TSnackbar snackbar = TSnackbar.make(view, msg, duration);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(context.getResources().getColor(R.color.error_red));
        // snackbar_text is the library's message view inside the snackbar layout, and it is
        // recoloured so it reads on the red background.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        return snackbar;
    }

    //endregion
}
