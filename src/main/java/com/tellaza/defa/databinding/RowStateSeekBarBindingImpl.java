/*
 * Shows one String in the root TextView. setState stores the value, sets bit 0x1 and requests a
 * rebind, while invalidateAll sets bit 0x2. executeBindings clears the flags under the lock and
 * writes the text if either bit was set. A String cannot be observed, so the text changes only
 * through setState.
 */
package com.tellaza.defa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public class RowStateSeekBarBindingImpl extends RowStateSeekBarBinding  {

    public static final SparseIntArray sViewsWithIds = null;
    
    public final android.widget.TextView mboundView0;

    // no observable fields are registered
    @Override
    public boolean onFieldChange(int fieldId, Object object, int fieldChangeId) {
        // No object is ever registered for observation, so there is no field change to handle and
        // every call returns false.
        return false;
    }


    public RowStateSeekBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // the views are mapped before the superclass constructor runs
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sViewsWithIds));
    }

    private RowStateSeekBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means there are no observable slots, matching the missing updateRegistration call
        // in setState.
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.TextView) bindings[0];
        this.mboundView0.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable id 8 is the state string, and any other id returns false.
        if (8 == variableId) {
            setState((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only the reference is stored with no registration, so editing the caller's data later shows
     * nothing until setState is called again.
     */
    public void setState(java.lang.String State) {
        this.mState = State;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The field is read once into a local, and a null state clears the TextView's text.
        java.lang.String state = mState;

        if ((dirtyFlags & 0x3L) != 0) {

            this.mboundView0.setText(state);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;
}
