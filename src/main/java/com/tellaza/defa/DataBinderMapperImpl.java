/*
 * Resolves data-binding classes for this module's layouts. A static table turns each layout
 * resource id into a small internal number, and getDataBinder() switches on that number and then
 * uses the root view's tag string to pick the concrete binding class. getLayoutId() does the
 * reverse, mapping a tag string to a layout resource id, and convertBrIdToString() turns binding
 * property ids into names. Both lookup tables are filled in static initializers, so they are
 * complete before any lookup runs. Adding a layout means adding a constant, entries in both
 * tables, and a switch case together.
 */
package com.tellaza.defa;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellaza.defa.databinding.ActivityBleScanner2BindingImpl;
import com.tellaza.defa.databinding.ActivityBluetoothHelpBindingImpl;
import com.tellaza.defa.databinding.ActivityFutura2AlertsBindingImpl;
import com.tellaza.defa.databinding.ActivitySplashScreenBindingImpl;
import com.tellaza.defa.databinding.EditPickUpTimeMainBindingImpl;
import com.tellaza.defa.databinding.FragmentBleCarStatusPanelBindingImpl;
import com.tellaza.defa.databinding.FragmentCarStatusPanelBindingImpl;
import com.tellaza.defa.databinding.Futura2SettingsBindingDeImpl;
import com.tellaza.defa.databinding.Futura2SettingsBindingImpl;
import com.tellaza.defa.databinding.ItemBleHelpSectionBindingImpl;
import com.tellaza.defa.databinding.ItemBleScanningBindingImpl;
import com.tellaza.defa.databinding.RowPb1NotificationBindingImpl;
import com.tellaza.defa.databinding.RowStateSeekBarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Internal ids start at 1 because SparseIntArray.get returns 0 for a missing key. A result of
     * 0 therefore means the layout is not in this table.
     */
    private static final int LAYOUT_ACTIVITYBLESCANNER2 = 1;

    private static final int LAYOUT_ACTIVITYBLUETOOTHHELP = 2;

    private static final int LAYOUT_ACTIVITYFUTURA2ALERTS = 3;

    private static final int LAYOUT_ACTIVITYSPLASHSCREEN = 4;

    private static final int LAYOUT_EDITPICKUPTIMEMAIN = 5;

    private static final int LAYOUT_FRAGMENTBLECARSTATUSPANEL = 6;

    private static final int LAYOUT_FRAGMENTCARSTATUSPANEL = 7;

    private static final int LAYOUT_FUTURA2SETTINGS = 8;

    private static final int LAYOUT_ITEMBLEHELPSECTION = 9;

    private static final int LAYOUT_ITEMBLESCANNING = 10;

    private static final int LAYOUT_ROWPB1NOTIFICATION = 11;

    private static final int LAYOUT_ROWSTATESEEKBAR = 12;

    /**
     * Keyed by R.layout resource id and valued by the constants above; its 12 entries match the
     * initial capacity.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ble_scanner_2, LAYOUT_ACTIVITYBLESCANNER2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bluetooth_help, LAYOUT_ACTIVITYBLUETOOTHHELP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_futura2_alerts, LAYOUT_ACTIVITYFUTURA2ALERTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash_screen, LAYOUT_ACTIVITYSPLASHSCREEN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.edit_pick_up_time_main, LAYOUT_EDITPICKUPTIMEMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ble_car_status_panel, LAYOUT_FRAGMENTBLECARSTATUSPANEL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_car_status_panel, LAYOUT_FRAGMENTCARSTATUSPANEL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.futura2_settings, LAYOUT_FUTURA2SETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_ble_help_section, LAYOUT_ITEMBLEHELPSECTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_ble_scanning, LAYOUT_ITEMBLESCANNING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_pb1_notification, LAYOUT_ROWPB1NOTIFICATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_state_seek_bar, LAYOUT_ROWSTATESEEKBAR);
    }

    /**
     * Returns null without reading the tag when the layout is not in the table. For a known layout
     * the tag must match exactly. For example, R.layout.futura2_settings maps to 8, and the tag
     * "layout-de/futura2_settings_0" then yields Futura2SettingsBindingDeImpl. Any tag not listed
     * under the matching case throws IllegalArgumentException, and the message includes the
     * received tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read only after the table lookup succeeds, because it is what selects
            // between variants of the same layout.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYBLESCANNER2: {
                    if ("layout/activity_ble_scanner_2_0".equals(tag)) {
                        return new ActivityBleScanner2BindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_ble_scanner_2 is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYBLUETOOTHHELP: {
                    if ("layout/activity_bluetooth_help_0".equals(tag)) {
                        return new ActivityBluetoothHelpBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_bluetooth_help is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYFUTURA2ALERTS: {
                    if ("layout/activity_futura2_alerts_0".equals(tag)) {
                        return new ActivityFutura2AlertsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_futura2_alerts is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSPLASHSCREEN: {
                    if ("layout/activity_splash_screen_0".equals(tag)) {
                        return new ActivitySplashScreenBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_splash_screen is invalid. Received: " + tag);
                }
                case  LAYOUT_EDITPICKUPTIMEMAIN: {
                    if ("layout/edit_pick_up_time_main_0".equals(tag)) {
                        return new EditPickUpTimeMainBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for edit_pick_up_time_main is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTBLECARSTATUSPANEL: {
                    if ("layout/fragment_ble_car_status_panel_0".equals(tag)) {
                        return new FragmentBleCarStatusPanelBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ble_car_status_panel is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTCARSTATUSPANEL: {
                    if ("layout/fragment_car_status_panel_0".equals(tag)) {
                        return new FragmentCarStatusPanelBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_car_status_panel is invalid. Received: " + tag);
                }
                // futura2_settings is the only layout with two variants, so two tag strings are
                // accepted here. The default layout folder gives Futura2SettingsBindingImpl and
                // the layout-de folder gives Futura2SettingsBindingDeImpl.
                case  LAYOUT_FUTURA2SETTINGS: {
                    if ("layout/futura2_settings_0".equals(tag)) {
                        return new Futura2SettingsBindingImpl(component, view);
                    }
                    if ("layout-de/futura2_settings_0".equals(tag)) {
                        return new Futura2SettingsBindingDeImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for futura2_settings is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMBLEHELPSECTION: {
                    if ("layout/item_ble_help_section_0".equals(tag)) {
                        return new ItemBleHelpSectionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_ble_help_section is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMBLESCANNING: {
                    if ("layout/item_ble_scanning_0".equals(tag)) {
                        return new ItemBleScanningBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_ble_scanning is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPB1NOTIFICATION: {
                    if ("layout/row_pb1_notification_0".equals(tag)) {
                        return new RowPb1NotificationBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_pb1_notification is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWSTATESEEKBAR: {
                    if ("layout/row_state_seek_bar_0".equals(tag)) {
                        return new RowStateSeekBarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_state_seek_bar is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    /**
     * Overload for bindings with several root views. It returns null for a null or empty array and
     * reads the tag of the first view only. The switch has no cases, so even a known layout ends
     * in null once its tag is confirmed to be non-null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    /**
     * Reverse lookup from tag string to R.layout id. It returns 0 both for a null tag and for an
     * unknown tag, so callers cannot tell the two cases apart.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Both futura2_settings tags map to the same resource id. For example,
        // "layout/futura2_settings_0" and "layout-de/futura2_settings_0" return the same value,
        // while "layout/unknown_0" returns 0.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Names of the binding variable / property ids used by the bindings (0 is every property).
     */
    private static final String[] BR_NAMES = {"_all", "serialNumber", "apiVersion", "pb1Notification", "alias",
            "hardwareVersion", "section", "ble", "state", "buildNumber", "alwaysOn", "device"};

    /**
     * Uses the array index as the property id. For example, 3 gives "pb1Notification" and 0 gives
     * "_all", while -1 or 12 falls outside the bounds check and gives null.
     */
    @Override
    public String convertBrIdToString(int id) {
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }

    /**
     * Lists one extra mapper, the data-binding library's base adapters mapper, so its bindings are
     * consulted together with this module's.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Nested class, so the language initializes its table on first access, which comes from
     * getLayoutId(). It holds 13 entries for 12 layouts because futura2_settings is listed once
     * for each tag variant.
     */
    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

        static {
            sKeys.put("layout/activity_ble_scanner_2_0", R.layout.activity_ble_scanner_2);
            sKeys.put("layout/activity_bluetooth_help_0", R.layout.activity_bluetooth_help);
            sKeys.put("layout/activity_futura2_alerts_0", R.layout.activity_futura2_alerts);
            sKeys.put("layout/activity_splash_screen_0", R.layout.activity_splash_screen);
            sKeys.put("layout/edit_pick_up_time_main_0", R.layout.edit_pick_up_time_main);
            sKeys.put("layout/fragment_ble_car_status_panel_0", R.layout.fragment_ble_car_status_panel);
            sKeys.put("layout/fragment_car_status_panel_0", R.layout.fragment_car_status_panel);
            sKeys.put("layout/futura2_settings_0", R.layout.futura2_settings);
            sKeys.put("layout-de/futura2_settings_0", R.layout.futura2_settings);
            sKeys.put("layout/item_ble_help_section_0", R.layout.item_ble_help_section);
            sKeys.put("layout/item_ble_scanning_0", R.layout.item_ble_scanning);
            sKeys.put("layout/row_pb1_notification_0", R.layout.row_pb1_notification);
            sKeys.put("layout/row_state_seek_bar_0", R.layout.row_state_seek_bar);
        }
    }
}
