/*
 * Feeds a view pager two status pages for one Bluetooth component: a general warm-up status page
 * at position 0 and a battery status page at position 1. Both fragments are created once in the
 * constructor, and each receives the component before the pager attaches it.
 */
package com.tellaza.defa.futura2.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tellaza.defa.api.bluetooth.BluetoothComponent;
import com.tellaza.defa.futura2.fragment.batteryStatus.WarmUpBatteryStatusFragment;
import com.tellaza.defa.futura2.fragment.generalStatus.WarmUpStatusFragment;

import java.util.ArrayList;

public class Futura2StatusPanelAdapter extends FragmentStatePagerAdapter {
    public ArrayList<Fragment> statusPanels;

    public Futura2StatusPanelAdapter(FragmentManager fm, BluetoothComponent component) {
        super(fm);

        statusPanels = new ArrayList<>();

        WarmUpStatusFragment statusPanel = new WarmUpStatusFragment();
        statusPanel.component = component;
        statusPanels.add(statusPanel);

        WarmUpBatteryStatusFragment batteryStatusPanel = new WarmUpBatteryStatusFragment();
        // The battery page reads this component in onActivityCreated to build its presenter, so it
        // must be set before the pager attaches the fragment.
        batteryStatusPanel.component = component;
        statusPanels.add(batteryStatusPanel);

        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end returns null instead of throwing.
        if (position < statusPanels.size()) {
            return statusPanels.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        return statusPanels.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
        // rebuilds the pages instead of keeping cached ones.
        return POSITION_NONE;
    }
}
