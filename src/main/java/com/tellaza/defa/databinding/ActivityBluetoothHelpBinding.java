/*
 * Exposes the Bluetooth help screen's RecyclerView of sections as a final public field. The
 * constructor forwards the binding component, root and local field count to ViewDataBinding and
 * stores the list view a subclass passes in.
 */
package com.tellaza.defa.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The type Activity bluetooth help binding.
 */
public abstract class ActivityBluetoothHelpBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView sections;

    public ActivityBluetoothHelpBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView sections) {
        super(_bindingComponent, _root, _localFieldCount);
        this.sections = sections;
    }

}
