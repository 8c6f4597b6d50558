/*
 * Binds the activity's alert list view from the layout and clears that reference on unbind. A
 * second unbind throws because target is set to null the first time.
 */
package com.tellaza.defa.futura2.activity.alerts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellaza.defa.R;

public class Futura2AlertsActivity_ViewBinding implements Unbinder {
  public Futura2AlertsActivity target;

  public Futura2AlertsActivity_ViewBinding(Futura2AlertsActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or has another type.
    target.alertList = Utils.findRequiredViewAsType(source, R.id.alert_list, "field 'alertList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    Futura2AlertsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alertList = null;
  }
}
