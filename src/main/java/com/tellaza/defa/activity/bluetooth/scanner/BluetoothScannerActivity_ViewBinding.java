/*
 * Wires click listeners on the pair, help and cancel views to BluetoothScannerActivity's pair,
 * help and cancelScan methods, and removes them again in unbind.
 */
package com.tellaza.defa.activity.bluetooth.scanner;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tellaza.defa.R;

public class BluetoothScannerActivity_ViewBinding implements Unbinder {
  public BluetoothScannerActivity target;

  public View view7f090152;

  public View view7f0900e1;

  public View view7f090062;

  /**
   * Each view is looked up by id in source; findRequiredView throws if one is missing. Views are
   * kept in fields so unbind can reach them.
   */
  public BluetoothScannerActivity_ViewBinding(BluetoothScannerActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.pair, "method 'pair'");
    view7f090152 = view;
    // DebouncingOnClickListener ignores clicks arriving right after a handled one, so a double tap
    // does not call pair twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pair();
      }
    });
    view = Utils.findRequiredView(source, R.id.help, "method 'help'");
    view7f0900e1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.help();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancelScan'");
    view7f090062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelScan();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws; target is cleared before the listeners are removed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f090152.setOnClickListener(null);
    view7f090152 = null;
    view7f0900e1.setOnClickListener(null);
    view7f0900e1 = null;
    view7f090062.setOnClickListener(null);
    view7f090062 = null;
  }
}
