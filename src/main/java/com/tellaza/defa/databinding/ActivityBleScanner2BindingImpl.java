/*
 * Builds the BLE scanner screen binding from an inflated view tree. A static id-to-slot table
 * tells ViewDataBinding.mapBindings where to place each view, and the private constructor casts
 * those slots to their widget types and hands them to the base class. It then marks the binding
 * dirty. No variables or observable fields are bound, so a rebind only clears the dirty flag,
 * which every method that touches it reads or writes under this object's monitor.
 */
package com.tellaza.defa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.tellaza.defa.R;
import com.viewpagerindicator.CirclePageIndicator;

public class ActivityBleScanner2BindingImpl extends ActivityBleScanner2Binding  {

    /**
     * Maps each view id to its slot in the bindings array, and slot 0 is left for the root layout.
     * For example, R.id.pager maps to 2, so the pager is read from bindings[2].
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.instructions, 1);
        sViewsWithIds.put(R.id.pager, 2);
        sViewsWithIds.put(R.id.indicator, 3);
        sViewsWithIds.put(R.id.progress, 4);
        sViewsWithIds.put(R.id.pair, 5);
        sViewsWithIds.put(R.id.help, 6);
        sViewsWithIds.put(R.id.cancel, 7);
    }
    // views
    @NonNull
    public final LinearLayout mboundView0;

    public ActivityBleScanner2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for 8 slots, one more than the seven mapped ids so slot 0 can hold the
        // root. Adding an id to the table without raising this count leaves no room for its index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sViewsWithIds));
    }
    private ActivityBleScanner2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes slots in the base constructor's parameter order, not slot order: bindings[7]
        // fills the cancel parameter because R.id.cancel maps to 7. The local field count of 0
        // means no observable fields are registered.
        super(bindingComponent, root, 0
            , (TextView) bindings[7]
            , (TextView) bindings[6]
            , (CirclePageIndicator) bindings[3]
            , (TextView) bindings[1]
            , (ViewPager) bindings[2]
            , (TextView) bindings[5]
            , (ProgressBar) bindings[4]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag the root layout carried while its views were mapped.
        this.mboundView0.setTag(null);
        // Links the root view to this binding so the binding can be looked up from the view.
        setRootTag(root);
        // Starts with the dirty flag set and a rebind requested, so executeBindings runs once
        // after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets only bit 0, replacing the all-ones value mDirtyFlags starts with. Holding the lock
        // keeps this write ordered with hasPendingBindings and executeBindings on other threads.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports true while any dirty bit remains. After construction the flags are 0x1, and they
        // stay that way until executeBindings clears them to 0.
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
        // With no expressions to evaluate, a rebind only resets the flags under the lock, and
        // hasPendingBindings then returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
