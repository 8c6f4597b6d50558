/*
 * Pager adapter for the weather pages: page 0 is a WeatherOverviewFragment, and every other page
 * is a WeatherDailyFragment given its page number as dayIndex. Fragments are created on first
 * request and kept in dailyFragments. Repeated getItem calls for an index therefore return the
 * same instance, and updateOverview relies on this to reach the overview page the pager shows.
 */
package com.tellaza.defa.switchy.ui.weather;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalsavo.link.model.weather.WeatherForecast;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DEFALinkApplication;

import java.util.HashMap;

public class WeatherPagerAdapter extends FragmentStatePagerAdapter {


    public WeatherForecast forecast;

    public HashMap<Integer,Fragment> dailyFragments = new HashMap<Integer, Fragment>();

    public WeatherPagerAdapter(DEFALinkApplication app, FragmentManager fm, WeatherForecast weatherForecast) {
        super(fm);
        forecast = weatherForecast;
    }

    @Override
    public int getCount() {
        // Without days there is only the overview page. With days the count is min(days, 9) and at
        // least 1, so 5 days give 5 pages, 12 days give 9 and an empty list gives 1.
        int count = 1;

        if (forecast != null && forecast.getDays() != null) {
            count += 8;
            count = Math.max(1, Math.min(forecast.getDays().size(), count));
        }
        return count;
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment;
        // Only a missing key creates a fragment; for example, index 2 yields a daily page whose
        // arguments carry dayIndex 2, and later requests for 2 return that same object.
        if (!dailyFragments.containsKey(index)) {
            if (index == 0) {
                fragment = new WeatherOverviewFragment();
                dailyFragments.put(index, fragment);
            } else {
                fragment = new WeatherDailyFragment();
                Bundle bundle = new Bundle(1);
                bundle.putInt("dayIndex", index);
                fragment.setArguments(bundle);
                dailyFragments.put(index, fragment);
            }
        }

        fragment = dailyFragments.get(index);
        return fragment;
    }

    /**
     * Goes through getItem(0), so it updates the cached overview instance, creating it if needed;
     * any exception is printed and not rethrown to the caller.
     */
    public void updateOverview(SwitchyUnit activeUnit) {
        try {
            ((WeatherOverviewFragment) getItem(0)).updateOverview(activeUnit);
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
