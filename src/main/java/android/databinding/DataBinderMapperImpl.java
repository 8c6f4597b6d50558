/*
 * Builds the generated binding object for an inflated layout, and maps a view's tag string back to
 * a layout id. getDataBinder checks that the view's tag equals the expected "layout/<name>_0"
 * string before it constructs a binding, so a view inflated from a different layout is rejected
 * rather than bound. getLayoutId is the reverse lookup over the same twelve layouts, so a caller
 * that only has the tag can find the id to pass to getDataBinder. Neither method keeps any state
 * between calls.
 */
package android.databinding;

import android.view.View;

import com.tellaza.defa.databinding.ActivityBleScanner2Binding;
import com.tellaza.defa.databinding.ActivityBluetoothHelpBinding;
import com.tellaza.defa.databinding.ActivityFutura2AlertsBinding;
import com.tellaza.defa.databinding.ActivitySplashScreenBinding;
import com.tellaza.defa.databinding.EditPickUpTimeMainBinding;
import com.tellaza.defa.databinding.FragmentBleCarStatusPanelBinding;
import com.tellaza.defa.databinding.FragmentCarStatusPanelBinding;
import com.tellaza.defa.databinding.Futura2SettingsBinding;
import com.tellaza.defa.databinding.ItemBleHelpSectionBinding;
import com.tellaza.defa.databinding.ItemBleScanningBinding;
import com.tellaza.defa.databinding.RowPb1NotificationBinding;
import com.tellaza.defa.databinding.RowStateSeekBarBinding;

/**
 * Handles a fixed set of twelve layouts. Each one appears both in getDataBinder's switch and in
 * getLayoutId's switch, so a new layout needs a case in both places or the two lookups stop
 * agreeing.
 */
final class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  /**
   * Returns null, not an exception, for any layoutId without a case. A known id with a missing or
   * wrong tag throws instead.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Cases are the generated R.layout int constants, so one id selects at most one binding class.
    switch (layoutId) {
      case com.tellaza.defa.R.layout.activity_ble_scanner_2: {
        // The tag is read from the view that was passed in. A view without a tag cannot be
        // matched, so a RuntimeException is thrown rather than null returned.
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // Calling equals on the literal means a tag that is not a String simply fails the
        // comparison and reaches the IllegalArgumentException. The message echoes the received
        // tag, e.g. "layout/item_ble_scanning_0" passed together with activity_ble_scanner_2.
        if (!"layout/activity_ble_scanner_2_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_ble_scanner_2 is invalid. Received: " + tag);
        }
        // The binding is built only after both tag checks pass. Every later case repeats the same
        // null check, tag comparison and construction, with only the layout name and binding class
        // changed.
        return new ActivityBleScanner2Binding(bindingComponent, view);
      }
      case com.tellaza.defa.R.layout.activity_bluetooth_help: {
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if (!"layout/activity_bluetooth_help_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_bluetooth_help is invalid. Received: " + tag);
        }
        return new ActivityBluetoothHelpBinding(bindingComponent, view);
      }
      case com.tellaza.defa.R.layout.activity_futura2_alerts: {
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if (!"layout/activity_futura2_alerts_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_futura2_alerts is invalid. Received: " + tag);
        }
        return new ActivityFutura2AlertsBinding(bindingComponent, view);
      }
      case com.tellaza.defa.R.layout.activity_splash_screen: {
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if (!"layout/activity_splash_screen_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for activity_splash_screen is invalid. Received: " + tag);
        }
        return new ActivitySplashScreenBinding(bindingComponent, view);
      }
      case com.tellaza.defa.R.layout.edit_pick_up_time_main: {
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if (!"layout/edit_pick_up_time_main_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for edit_pick_up_time_main is invalid. Received: " + tag);
        }
        return new EditPickUpTimeMainBinding(bindingComponent, view);
      }
      case com.tellaza.defa.R.layout.fragment_ble_car_status_panel: {
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if (!"layout/fragment_ble_car_status_panel_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for fragment_ble_car_status_panel is invalid. Received: " + tag);
        }
        return new FragmentBleCarStatusPanelBinding(bindingComponent, view);
      }
      case com.tellaza.defa.R.layout.fragment_car_status_panel: {
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if (!"layout/fragment_car_status_panel_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for fragment_car_status_panel is invalid. Received: " + tag);
        }
        return new FragmentCarStatusPanelBinding(bindingComponent, view);
      }
      case com.tellaza.defa.R.layout.futura2_settings: {
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if (!"layout/futura2_settings_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for futura2_settings is invalid. Received: " + tag);
        }
        return new Futura2SettingsBinding(bindingComponent, view);
      }
      case com.tellaza.defa.R.layout.item_ble_help_section: {
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if (!"layout/item_ble_help_section_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for item_ble_help_section is invalid. Received: " + tag);
        }
        return new ItemBleHelpSectionBinding(bindingComponent, view);
      }
      case com.tellaza.defa.R.layout.item_ble_scanning: {
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if (!"layout/item_ble_scanning_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for item_ble_scanning is invalid. Received: " + tag);
        }
        return new ItemBleScanningBinding(bindingComponent, view);
      }
      case com.tellaza.defa.R.layout.row_pb1_notification: {
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if (!"layout/row_pb1_notification_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for row_pb1_notification is invalid. Received: " + tag);
        }
        return new RowPb1NotificationBinding(bindingComponent, view);
      }
      case com.tellaza.defa.R.layout.row_state_seek_bar: {
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if (!"layout/row_state_seek_bar_0".equals(tag)) {
          throw new IllegalArgumentException("The tag for row_state_seek_bar is invalid. Received: " + tag);
        }
        return new RowStateSeekBarBinding(bindingComponent, view);
      }
    }
    // Reached only for a layout id that has no case above.
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag, so 0 is the single no-match value.
    if (tag == null) {
      return 0;
    }
    // A switch on a String uses equals, so only exact, case-sensitive tags map back. For example,
    // "layout/futura2_settings_0" returns R.layout.futura2_settings, and getDataBinder then
    // accepts the same view for that id.
    switch (tag) {
      case "layout/fragment_car_status_panel_0":
        return com.tellaza.defa.R.layout.fragment_car_status_panel;
      case "layout/edit_pick_up_time_main_0":
        return com.tellaza.defa.R.layout.edit_pick_up_time_main;
      case "layout/row_pb1_notification_0":
        return com.tellaza.defa.R.layout.row_pb1_notification;
      case "layout/item_ble_scanning_0":
        return com.tellaza.defa.R.layout.item_ble_scanning;
      case "layout/activity_ble_scanner_2_0":
        return com.tellaza.defa.R.layout.activity_ble_scanner_2;
      case "layout/fragment_ble_car_status_panel_0":
        return com.tellaza.defa.R.layout.fragment_ble_car_status_panel;
      case "layout/item_ble_help_section_0":
        return com.tellaza.defa.R.layout.item_ble_help_section;
      case "layout/futura2_settings_0":
        return com.tellaza.defa.R.layout.futura2_settings;
      case "layout/activity_futura2_alerts_0":
        return com.tellaza.defa.R.layout.activity_futura2_alerts;
      case "layout/row_state_seek_bar_0":
        return com.tellaza.defa.R.layout.row_state_seek_bar;
      case "layout/activity_splash_screen_0":
        return com.tellaza.defa.R.layout.activity_splash_screen;
      case "layout/activity_bluetooth_help_0":
        return com.tellaza.defa.R.layout.activity_bluetooth_help;
      default:
        break;
    }
    return 0;
  }
}
