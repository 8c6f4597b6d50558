/*
 * Base binding for the pick-up time edit screen. The constructor takes a scroll view, a repeat
 * row, a pre-heat StateSeekBar, a TimePicker and a touch blocker in that order, declares no
 * fields, and forwards only the binding component, root and local field count to ViewDataBinding.
 */
package com.tellaza.defa.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.databinding.ViewDataBinding;

import com.tellaza.defa.ui.seekbar.StateSeekBar;

/**
 * The type Edit pick up time main binding.
 */
public abstract class EditPickUpTimeMainBinding extends ViewDataBinding {

    public EditPickUpTimeMainBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ScrollView editPickUpTime, LinearLayout repeat, StateSeekBar stateSeekBarPreHeat
        , TimePicker timePicker, RelativeLayout touchBlocker) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
