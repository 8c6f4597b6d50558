/*
 * Fills an AlarmViewHolder's view fields by looking up each id in the source view, and wires the
 * alert checkbox so that each check change calls the holder's onCheckChanged. unbind undoes both
 * steps and may run only once: a second call throws because target has already been cleared.
 */
package com.tellaza.defa.futura2.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellaza.defa.R;

public class AlarmViewHolder_ViewBinding implements Unbinder {
    public AlarmViewHolder target;

    public View alertChkView;

    public AlarmViewHolder_ViewBinding(final AlarmViewHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with an error if the id is absent or the view has another
        // type; the quoted string names the field in that error.
        target.alertImage = Utils.findRequiredViewAsType(source, R.id.alert_image, "field 'alertImage'", ImageView.class);
        target.kind = Utils.findRequiredViewAsType(source, R.id.kind_text, "field 'kind'", TextView.class);
        target.headline = Utils.findRequiredViewAsType(source, R.id.headline_textview, "field 'headline'", TextView.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.subheadline_textview, "field 'message'", TextView.class);
        target.timestamp = Utils.findRequiredViewAsType(source, R.id.alert_timestamp_textview, "field 'timestamp'", TextView.class);
        target.severity = Utils.findRequiredViewAsType(source, R.id.severity_icon_imgbtn, "field 'severity'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.alert_chk, "method 'onCheckChanged'");
        // The checkbox is kept in its own field so unbind can still detach its listener after the
        // holder's fields are nulled.
        alertChkView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onCheckChanged();
            }
        });
    }

    @Override
    public void unbind() {
        AlarmViewHolder target = this.target;
        // Setting target to null just below marks this binding as spent, so any repeated unbind
        // reaches this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.alertImage = null;
        target.kind = null;
        target.headline = null;
        target.message = null;
        target.timestamp = null;
        target.severity = null;

        ((CompoundButton) alertChkView).setOnCheckedChangeListener(null);
        alertChkView = null;
    }
}
