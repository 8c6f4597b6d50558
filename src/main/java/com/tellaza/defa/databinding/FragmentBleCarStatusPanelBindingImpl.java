/*
 * Builds the BLE car status panel binding over a RelativeLayout root. The static table maps 23
 * view ids to slots 1 through 23, and mapBindings fills a 24-slot array from the tree. The private
 * constructor casts each slot to its widget type, passes the slots to the base class in its
 * parameter order and keeps slot 0 as mboundView0. It ends by marking the binding dirty and
 * requesting a rebind, which evaluates no expressions and only clears mDirtyFlags under the
 * object's lock.
 */
package com.tellaza.defa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellaza.defa.R;

public class FragmentBleCarStatusPanelBindingImpl extends FragmentBleCarStatusPanelBinding  {

    /**
     * Slot numbers run from 1 to 23 in the order the ids are listed, and 0 is reserved for the
     * root.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.car_details, 1);
        sViewsWithIds.put(R.id.tv_car_alias, 2);
        sViewsWithIds.put(R.id.next_pick_up_details, 3);
        sViewsWithIds.put(R.id.clock, 4);
        sViewsWithIds.put(R.id.next_pickup_day, 5);
        sViewsWithIds.put(R.id.next_pickup_time, 6);
        sViewsWithIds.put(R.id.no_next_pickup, 7);
        sViewsWithIds.put(R.id.next_pickup_label, 8);
        sViewsWithIds.put(R.id.warmup_status, 9);
        sViewsWithIds.put(R.id.warmup, 10);
        sViewsWithIds.put(R.id.heater_on_label, 11);
        sViewsWithIds.put(R.id.heater_status_label, 12);
        // R.id.linearLayout is mapped to slot 13 and passed as the linearLayout parameter.
        sViewsWithIds.put(R.id.linearLayout, 13);
        sViewsWithIds.put(R.id.car_interior_details, 14);
        sViewsWithIds.put(R.id.car_outside_details, 15);
        sViewsWithIds.put(R.id.outside_temp_img, 16);
        sViewsWithIds.put(R.id.outside_temp, 17);
        sViewsWithIds.put(R.id.fixed_outside_text, 18);
        sViewsWithIds.put(R.id.car_cable_details, 19);
        sViewsWithIds.put(R.id.cable_unplugged, 20);
        sViewsWithIds.put(R.id.cable, 21);
        sViewsWithIds.put(R.id.cable_status, 22);
        sViewsWithIds.put(R.id.cable_plugged, 23);
    }
    // views
    @NonNull
    public final RelativeLayout mboundView0;

    public FragmentBleCarStatusPanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 24 slots: the 23 mapped ids plus the root at 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, sViewsWithIds));
    }
    private FragmentBleCarStatusPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order. For example,
        // the first parameter, cable, comes from bindings[21] because R.id.cable maps to 21, and
        // the last, warmupStatus, comes from bindings[9]. Reordering either list without the other
        // binds views to the wrong fields, or throws ClassCastException where the types differ.
        super(bindingComponent, root, 0
            , (TextView) bindings[21]
            , (ImageView) bindings[23]
            , (TextView) bindings[22]
            , (ImageView) bindings[20]
            , (RelativeLayout) bindings[19]
            , (RelativeLayout) bindings[1]
            , (RelativeLayout) bindings[14]
            , (RelativeLayout) bindings[15]
            , (ImageView) bindings[4]
            , (TextView) bindings[18]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (LinearLayout) bindings[13]
            , (RelativeLayout) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[8]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[17]
            , (ImageView) bindings[16]
            , (TextView) bindings[2]
            , (ImageView) bindings[10]
            , (RelativeLayout) bindings[9]
            );
        // Slot 0 is the panel's root RelativeLayout.
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the root's mapping tag, then links the root to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves mDirtyFlags at 0x1 so a rebind is pending.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
