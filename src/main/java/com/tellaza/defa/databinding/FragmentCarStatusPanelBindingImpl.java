/*
 * Connects the car status panel layout to a binding object that holds references to its views but
 * binds no data to them. Construction fills 28 view slots through mapBindings, passes 27 of them
 * to the superclass and keeps the root RelativeLayout itself, then tags the root with this binding
 * and queues a first pass. The dirty-flag field is the only state: invalidateAll sets it,
 * executeBindings clears it, and hasPendingBindings reports whether it is non-zero, each under the
 * object's lock.
 */
package com.tellaza.defa.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellaza.defa.R;

public class FragmentCarStatusPanelBindingImpl extends FragmentCarStatusPanelBinding {

    /**
     * Maps layout view ids to slot indexes in the array mapBindings fills; slot 0 is the root, so
     * indexes run 1 to 27 and the array size passed below must be at least 28.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.car_details, 1);
        sViewsWithIds.put(R.id.tv_car_alias, 2);
        sViewsWithIds.put(R.id.car_reg_no, 3);
        sViewsWithIds.put(R.id.next_pick_up_details, 4);
        sViewsWithIds.put(R.id.clock, 5);
        sViewsWithIds.put(R.id.next_pickup_day, 6);
        sViewsWithIds.put(R.id.next_pickup_time, 7);
        sViewsWithIds.put(R.id.no_next_pickup, 8);
        sViewsWithIds.put(R.id.next_pickup_label, 9);
        sViewsWithIds.put(R.id.warmup_status, 10);
        sViewsWithIds.put(R.id.warmup, 11);
        sViewsWithIds.put(R.id.heater_on_label, 12);
        sViewsWithIds.put(R.id.heater_status_label, 13);
        sViewsWithIds.put(R.id.linearLayout, 14);
        sViewsWithIds.put(R.id.car_interior_details, 15);
        sViewsWithIds.put(R.id.interior_temp_img, 16);
        sViewsWithIds.put(R.id.inside_temp, 17);
        sViewsWithIds.put(R.id.interior_temparature, 18);
        sViewsWithIds.put(R.id.car_outside_details, 19);
        sViewsWithIds.put(R.id.outside_temp_img, 20);
        sViewsWithIds.put(R.id.outside_temp, 21);
        sViewsWithIds.put(R.id.fixed_outside_text, 22);
        sViewsWithIds.put(R.id.car_cable_details, 23);
        sViewsWithIds.put(R.id.cable_unplugged, 24);
        sViewsWithIds.put(R.id.cable, 25);
        sViewsWithIds.put(R.id.cable_status, 26);
        sViewsWithIds.put(R.id.cable_plugged, 27);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;

    /**
     * Resolves the views once, then delegates to the private constructor with the resulting array.
     */
    public FragmentCarStatusPanelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sViewsWithIds));
    }
    /**
     * The casts are positional, so each index must match the id mapped to it in sViewsWithIds:
     * bindings[25] is the view with id cable and bindings[1] is car_details. Reordering either
     * side hands the superclass the wrong view or throws ClassCastException.
     */
    private FragmentCarStatusPanelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[25]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.TextView) bindings[26]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.RelativeLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[17]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[18]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[21]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.RelativeLayout) bindings[10]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag that mapBindings used to locate the root view.
        this.mboundView0.setTag(null);
        // Stores this binding on the root under the library's dataBinding key, which is how the
        // binding is later found from the view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    /**
     * Sets only bit 0x1, the sole flag in the mapping below, then asks for a rebind; the
     * constructor calls this so the first pass is queued.
     */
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The layout has no expressions, so there is nothing to write to views; clearing the flags is
     * what makes hasPendingBindings return false afterwards.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
