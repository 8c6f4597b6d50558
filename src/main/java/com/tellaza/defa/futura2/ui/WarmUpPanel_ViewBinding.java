/*
 * Binds WarmUpPanel's pickup-time list and edit button, and sends edit-button clicks to the
 * panel's edit method. unbind nulls both fields, removes the click listener and throws if called a
 * second time.
 */
package com.tellaza.defa.futura2.ui;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tellaza.defa.R;

public class WarmUpPanel_ViewBinding implements Unbinder {
    public WarmUpPanel target;

    public View editView;

    public WarmUpPanel_ViewBinding(final WarmUpPanel target, View source) {
        this.target = target;

        View view;
        target.pickupTimesList = Utils.findRequiredViewAsType(source, R.id.pickuptimes_list_view, "field 'pickupTimesList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.ble_pickuptimes_edit, "field 'edit' and method 'edit'");
        target.edit = Utils.castView(view, R.id.ble_pickuptimes_edit, "field 'edit'", Button.class);
        editView = view;
        // ButterKnife's debouncing listener ignores a quick repeat click, so a fast double tap
        // does not flip editMode twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.edit();
            }
        });
    }

    @Override
    public void unbind() {
        WarmUpPanel target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pickupTimesList = null;
        target.edit = null;

        // Removing the listener keeps a click after unbind from calling edit() on a panel whose
        // edit field is now null.
        editView.setOnClickListener(null);
        editView = null;
    }
}
