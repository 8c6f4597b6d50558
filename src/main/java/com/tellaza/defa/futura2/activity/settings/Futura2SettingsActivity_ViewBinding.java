/*
 * Connects the settings layout's views to the activity: the always-on switch passes each checked
 * change to alwaysOnCheckedChanged and the store button passes clicks to storeDeviceName. Both
 * views are kept so that unbind can detach their listeners and drop the activity reference.
 */
package com.tellaza.defa.futura2.activity.settings;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tellaza.defa.R;

public class Futura2SettingsActivity_ViewBinding implements Unbinder {
    public Futura2SettingsActivity target;

    public View view7f090035;

    public View view7f0901e5;

    public Futura2SettingsActivity_ViewBinding(final Futura2SettingsActivity target, View source) {
        this.target = target;

        View view;
        // Fails with an exception naming the method that needed the view if the layout lacks it.
        view = Utils.findRequiredView(source, R.id.always_on_checked, "method 'alwaysOnCheckedChanged'");
        view7f090035 = view;
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        target.alwaysOnCheckedChanged(isChecked);
                    }
                });
        view = Utils.findRequiredView(source, R.id.storeUnitAlias, "method 'storeDeviceName'");
        view7f0901e5 = view;
        // Clicks arriving in quick succession are dropped, so a rapid double tap does not start
        // two alias writes.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.storeDeviceName();
            }
        });
    }

    @Override
    public void unbind() {
        Futura2SettingsActivity target = this.target;
        // A second unbind is an error; target is cleared first so that later calls reach this
        // check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        ((CompoundButton) view7f090035).setOnCheckedChangeListener(null);
        view7f090035 = null;
        view7f0901e5.setOnClickListener(null);
        view7f0901e5 = null;
    }
}
