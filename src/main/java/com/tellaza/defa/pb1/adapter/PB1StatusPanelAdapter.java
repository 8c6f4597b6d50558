/*
 * Supplies the pages of a status-panel pager for one PB1 unit, choosing which panels exist from
 * feature flags on the unit's service. createPanels builds the panel list in the constructor, and
 * getItem, getCount and getPageIndex all read that same list. getItemPosition returns
 * POSITION_NONE, so the pager drops and re-requests pages on each notifyDataSetChanged; calling
 * createPanels and then notifying therefore rebuilds the pages.
 */
package com.tellaza.defa.pb1.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.crashlytics.android.Crashlytics;
import com.zalsavo.link.unit.PB1Unit;
import com.tellaza.defa.pb1.ui.statuspanel.SecurityStatusFragment;
import com.tellaza.defa.pb1.ui.statuspanel.WarmUpBatteryStatusFragment;
import com.tellaza.defa.pb1.ui.statuspanel.WarmUpStatusFragment;

import java.util.ArrayList;

public class PB1StatusPanelAdapter extends FragmentStatePagerAdapter {

    public ArrayList<Fragment> statusPanels;
    public PB1Unit unit;

    public PB1StatusPanelAdapter(FragmentManager fragmentManager, PB1Unit unit) {
        super(fragmentManager);

        if (unit == null) {
            throw new IllegalArgumentException("Unit can not be null");
        }

        this.unit = unit;
        statusPanels = new ArrayList<>();
        createPanels();
    }

    public void createPanels() {

        // The list is replaced rather than cleared, so the order always restarts as warm-up (if
        // enabled), battery, then security (if enabled).
        statusPanels = new ArrayList<>();

        if(unit.getPB1Service().isWarmUpFunctionalityEnabled()){
            WarmUpStatusFragment warmup = new WarmUpStatusFragment();
            statusPanels.add(warmup);
        }

        // The battery panel is added unconditionally, so the pager has at least one page.
        WarmUpBatteryStatusFragment battery = new WarmUpBatteryStatusFragment();
        statusPanels.add(battery);

        if (unit.getPB1Service().isSecurityFunctionalityEnabled()) {
            SecurityStatusFragment security = new SecurityStatusFragment();
            statusPanels.add(security);
        }
    }

    @Override
    public Fragment getItem(int i) {
        // Out-of-range positions yield null instead of throwing.
        if (i < statusPanels.size()) {
            return statusPanels.get(i);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return statusPanels.size();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Exceptions from the base class's update step are logged to Crashlytics and swallowed
        // instead of propagating.
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            Crashlytics.logException(e);

        }
    }

    /**
     * Returns the index of the first panel that is an instance of clazz, and a null class or no
     * match both give 0, the first page. For example, with warm-up disabled and security enabled,
     * SecurityStatusFragment maps to 1.
     */
    public int getPageIndex(Class<? extends Fragment> clazz) {
        int position = 0;

        if (clazz != null) {
            for (int i = 0; i < statusPanels.size(); i++) {
                if (clazz.isInstance(statusPanels.get(i))) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
