/*
 * Binds the dashboard activity's five view fields from a source view and clears them again on
 * unbind.
 */
package com.tellaza.defa.futura2.activity.dashboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellaza.defa.R;
import com.viewpagerindicator.CirclePageIndicator;

public class Futura2DashboardActivity_ViewBinding implements Unbinder {
    public Futura2DashboardActivity target;

    @UiThread
    public Futura2DashboardActivity_ViewBinding(Futura2DashboardActivity target, View source) {
        this.target = target;

        // Each lookup fails if the id is missing or the view has a different type, and the error
        // message names the field.
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.dots, "field 'indicator'", CirclePageIndicator.class);

        target.drawer = Utils.findRequiredViewAsType(source, R.id.sliding_drawer, "field 'drawer'", SlidingDrawer.class);
        target.panelContainer = Utils.findRequiredViewAsType(source, R.id.switch_container, "field 'panelContainer'", ViewGroup.class);
        target.touchBlocker = Utils.findRequiredViewAsType(source, R.id.touch_blocker, "field 'touchBlocker'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Futura2DashboardActivity target = this.target;
        // A second unbind throws, because target is set to null after the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
        target.indicator = null;


        target.drawer = null;
        target.panelContainer = null;
        target.touchBlocker = null;
    }
}
