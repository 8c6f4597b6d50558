/*
 * Abstract binding that holds a single String variable, mState, for a row with no named views.
 */
package com.tellaza.defa.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class RowStateSeekBarBinding extends ViewDataBinding {

    public String mState;

    public RowStateSeekBarBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
