/*
 * Declares no fields. Its constructor receives the alert RecyclerView and a touch-blocking
 * RelativeLayout, and forwards only the binding component, root and local field count to
 * ViewDataBinding.
 */
package com.tellaza.defa.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The type Activity futura 2 alerts binding.
 */
public abstract class ActivityFutura2AlertsBinding extends ViewDataBinding {

    public ActivityFutura2AlertsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView alertList, RelativeLayout touchBlocker) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
