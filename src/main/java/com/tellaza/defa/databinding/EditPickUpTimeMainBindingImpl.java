/*
 * Builds the pick-up time edit binding over a RelativeLayout root. The id table assigns the five
 * content views to slots 1 through 5, and mapBindings fills a six-slot array from the inflated
 * tree. The private constructor casts each slot for the base class, keeps the root as mboundView0,
 * and requests the first rebind. Only mDirtyFlags changes afterwards, always under this object's
 * lock.
 */
package com.tellaza.defa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellaza.defa.R;
import com.tellaza.defa.ui.seekbar.StateSeekBar;

public class EditPickUpTimeMainBindingImpl extends EditPickUpTimeMainBinding  {

    /**
     * Ids are numbered in the order listed, starting at 1, and slot 0 is left for the root.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edit_pick_up_time, 1);
        sViewsWithIds.put(R.id.repeat, 2);
        sViewsWithIds.put(R.id.state_seek_bar_pre_heat, 3);
        // The time picker is found by R.id.timePicker1 and lands in slot 4.
        sViewsWithIds.put(R.id.timePicker1, 4);
        sViewsWithIds.put(R.id.touch_blocker, 5);
    }
    // views
    @NonNull
    public final RelativeLayout mboundView0;

    public EditPickUpTimeMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at 0 and the five mapped views at 1 through 5.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sViewsWithIds));
    }
    private EditPickUpTimeMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Here slot order matches parameter order, 1 through 5. Adding a view means updating both
        // the table and this cast list together.
        super(bindingComponent, root, 0
            , (ScrollView) bindings[1]
            , (LinearLayout) bindings[2]
            , (StateSeekBar) bindings[3]
            , (TimePicker) bindings[4]
            , (RelativeLayout) bindings[5]
            );
        // The root is cast to RelativeLayout, so a layout with a different root type would throw
        // ClassCastException here.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the binding dirty with a rebind requested.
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
