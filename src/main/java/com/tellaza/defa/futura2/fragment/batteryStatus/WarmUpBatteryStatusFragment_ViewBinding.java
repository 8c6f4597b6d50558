/*
 * Connects the battery fragment's three view fields to the views with matching ids in a given
 * layout, and clears them again on unbind. The constructor fails if a view is missing or of
 * another type. unbind works once, and a second call throws.
 */
package com.tellaza.defa.futura2.fragment.batteryStatus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellaza.defa.R;

public class WarmUpBatteryStatusFragment_ViewBinding implements Unbinder {
  public WarmUpBatteryStatusFragment target;

  @UiThread
  public WarmUpBatteryStatusFragment_ViewBinding(WarmUpBatteryStatusFragment target, View source) {
    this.target = target;

    // The quoted field name appears in the error message when the view cannot be found or cast.
    target.tvBatteryLevel = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'tvBatteryLevel'", TextView.class);
    target.tvBatteryVolt = Utils.findRequiredViewAsType(source, R.id.battery_volt, "field 'tvBatteryVolt'", TextView.class);
    target.ivBatteryLevel = Utils.findRequiredViewAsType(source, R.id.battery_level, "field 'ivBatteryLevel'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WarmUpBatteryStatusFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target here makes any later unbind fail the null check above.
    this.target = null;

    target.tvBatteryLevel = null;
    target.tvBatteryVolt = null;
    target.ivBatteryLevel = null;
  }
}
