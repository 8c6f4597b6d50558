/*
 * Shows a dialog with a single-value slider between minValue and maxValue, starting at value, and
 * passes the chosen number to the callback when the save button is pressed. All inputs come in
 * through the constructor, so onCreate closes any instance that has no callback before a dialog is
 * built.
 */
package com.tellaza.defa.switchy.ui.zonecontrol;

import com.tellaza.defa.util.DisplayUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.tellaza.defa.R;
import com.tellaza.defa.ui.rangebar.RangeSeekBarLabelWrapper;

@SuppressLint("ValidFragment")
public class SliderDialogFragment extends DialogFragment {

    public interface SliderDialogCallback {
        public void onSelectedValue(int value);
    }

    public final String title;
    public final String valuePrefix;
    public int value;
    public final int minValue;
    public final int maxValue;

    public final SliderDialogCallback callback;

    public RangeSeekBarLabelWrapper rangeSlider;

    public SliderDialogFragment(String title, String valuePrefix, int value, int minValue, int maxValue, SliderDialogCallback callback) {
        super();
        this.title = title;
        this.valuePrefix = valuePrefix;
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.callback = callback;
    }

    /**
     * Used by the framework when it recreates the dialog (rotation, process restore). The callback
     * cannot be restored, so such a dialog closes in onCreate.
     */
    public SliderDialogFragment() {
        this(null, null, 0, 0, 0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turning off showsDialog before dismissing keeps the fragment from building an
        // AlertDialog out of the null title and callback that the no-argument constructor leaves
        // behind.
        if (callback == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setPadding(0, DisplayUtils.dpToPx(16, getActivity()), 0, 0);

        // The single value is read and written as the selected minimum: value is set with
        // setSelectedMinValue below, and the save button reads getSelectedMinValue back.
        rangeSlider = new RangeSeekBarLabelWrapper(getActivity(),
                minValue, maxValue, null, null, RangeSeekBarLabelWrapper.BAR_MODE.VALUE, valuePrefix);
        rangeSlider.updateLabels();
        layout.addView(rangeSlider);
        rangeSlider.setSelectedMinValue(value);
        rangeSlider.setInteractive(true);

        // The labels are shown 50 ms after the dialog is built, posted through a Handler on the
        // main thread, and the slider is redrawn at that point.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        rangeSlider.showLabels();
                        rangeSlider.invalidate();
                    }
                }, 50);

        builder.setView(layout);

        // Only this button calls the callback, and it reads the value straight from the slider
        // because the value field is never updated by dragging.
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onSelectedValue(rangeSlider.getSelectedMinValue());
            }
        });

        // Cancelling just lets the dialog close, so the callback is not called.
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // do nothing
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
