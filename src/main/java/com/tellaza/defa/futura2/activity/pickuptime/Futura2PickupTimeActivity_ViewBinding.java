/*
 * Binds the activity's time picker, repeat row and preheat slider from the inflated layout, and
 * clears them again on unbind. Each lookup is required, so a missing or mistyped view fails during
 * binding.
 */
package com.tellaza.defa.futura2.activity.pickuptime;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellaza.defa.R;
import com.tellaza.defa.ui.seekbar.StateSeekBar;

public class Futura2PickupTimeActivity_ViewBinding implements Unbinder {
  public Futura2PickupTimeActivity target;

  public Futura2PickupTimeActivity_ViewBinding(Futura2PickupTimeActivity target, View source) {
    this.target = target;

    target.timePicker = Utils.findRequiredViewAsType(source, R.id.timePicker1, "field 'timePicker'", TimePicker.class);
    target.repeatList = Utils.findRequiredViewAsType(source, R.id.repeat, "field 'repeatList'", LinearLayout.class);
    target.preheatSlider = Utils.findRequiredViewAsType(source, R.id.state_seek_bar_pre_heat, "field 'preheatSlider'", StateSeekBar.class);
  }

  @Override
  public void unbind() {
    Futura2PickupTimeActivity target = this.target;
    // A second unbind throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timePicker = null;
    target.repeatList = null;
    target.preheatSlider = null;
  }
}
