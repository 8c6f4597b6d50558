/*
 * Builds the alerts screen binding over a RelativeLayout root. The static table places the alert
 * list and the touch blocker into slots 1 and 2 through mapBindings, and the private constructor
 * casts them, passes them up, then requests the first rebind. The dirty flag is the only state,
 * and it is read and written under this object's lock.
 */
package com.tellaza.defa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tellaza.defa.R;

public class ActivityFutura2AlertsBindingImpl extends ActivityFutura2AlertsBinding  {

    /**
     * The two ids map to slots 1 and 2, and slot 0 holds the root, which is read below as a
     * RelativeLayout.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.alert_list, 1);
        sViewsWithIds.put(R.id.touch_blocker, 2);
    }
    // views
    @NonNull
    public final RelativeLayout mboundView0;

    public ActivityFutura2AlertsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots cover the root and the two mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sViewsWithIds));
    }
    private ActivityFutura2AlertsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[2] is cast to RelativeLayout as the touch blocker, because R.id.touch_blocker
        // maps to 2.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            , (RelativeLayout) bindings[2]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the root's mapping tag, then ties the root to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves a rebind pending with the flags at 0x1.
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
