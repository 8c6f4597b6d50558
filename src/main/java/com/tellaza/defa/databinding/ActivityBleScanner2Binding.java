/*
 * Holds typed references to the BLE scanner screen's views: instruction text, a ViewPager with its
 * circle page indicator, the pair text and a progress bar. A subclass supplies the views, and the
 * constructor forwards the binding component, root and local field count to ViewDataBinding and
 * keeps five views as final public fields.
 */
package com.tellaza.defa.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * The type Activity ble scanner 2 binding.
 */
public abstract class ActivityBleScanner2Binding extends ViewDataBinding {
    @NonNull
    public final CirclePageIndicator indicator;

    @NonNull
    public final TextView instructions;

    @NonNull
    public final ViewPager pager;

    @NonNull
    public final TextView pair;

    @NonNull
    public final ProgressBar progress;

    /**
     * Views arrive in a fixed parameter order, and cancel, help, instructions and pair are all
     * TextViews. A swapped argument still compiles but binds the wrong view.
     */
    public ActivityBleScanner2Binding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView cancel, TextView help, CirclePageIndicator indicator, TextView instructions
        , ViewPager pager, TextView pair, ProgressBar progress) {
        super(_bindingComponent, _root, _localFieldCount);
        this.indicator = indicator;
        this.instructions = instructions;
        this.pager = pager;
        this.pair = pair;
        this.progress = progress;
    }

}
