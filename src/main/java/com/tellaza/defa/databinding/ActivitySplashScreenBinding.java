/*
 * Declares no fields. The constructor receives the app logo ImageView and forwards only the
 * binding component, root and local field count to ViewDataBinding.
 */
package com.tellaza.defa.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

/**
 * The type Activity splash screen binding.
 */
public abstract class ActivitySplashScreenBinding extends ViewDataBinding {

    public ActivitySplashScreenBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView appLogo) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
