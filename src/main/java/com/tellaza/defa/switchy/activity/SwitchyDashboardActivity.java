/*
 * Builds the dashboard for a Switchy unit. It shows a weather pager with a dot indicator above a
 * list of feature panels: heating, alarm, DigiHeat when the unit has it, and an installer panel
 * for installers. onCreate gets its dependencies from the Dagger component and builds the panels;
 * it leaves the unit if none is loaded. onResume and the refresh menu item fetch unit data and the
 * weather forecast through CoreLinkApi on an IO thread and handle the results on the main thread.
 * refreshUI and refreshForecastUI then push that state into the panels and the pager adapter.
 * Every subscription goes into one CompositeDisposable, which onDestroy disposes.
 */
package com.tellaza.defa.switchy.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalsavo.link.enums.RoleAuthority;
import com.zalsavo.link.enums.smartbase.SbDigiHeatMode;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.Version;
import com.zalsavo.link.model.weather.WeatherForecast;
import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.api.client.CoreLinkApi;
import com.tellaza.defa.switchy.task.SetHeatingSwitchTask;
import com.tellaza.defa.switchy.ui.featurepanels.AlarmPanel;
import com.tellaza.defa.switchy.ui.featurepanels.DigiHeatPanel;
import com.tellaza.defa.switchy.ui.featurepanels.HeatingPanel;
import com.tellaza.defa.switchy.ui.featurepanels.InstallerPanel;
import com.tellaza.defa.switchy.ui.weather.WeatherOverviewFragment;
import com.tellaza.defa.switchy.ui.weather.WeatherPagerAdapter;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.ui.DashboardPanelList;
import com.tellaza.defa.ui.buttonpanels.DashboardPanel;
import com.tellaza.defa.utility.Dialog;
import com.viewpagerindicator.CirclePageIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SwitchyDashboardActivity extends SwitchyActivity
{
    /**
     * Weather and status pages, backed by weatherPagerAdapter; the dot indicator follows it.
     */
    public ViewPager statusPanelPager;

    public ViewGroup panelContainer;

    public HeatingPanel heatingPanel;
    public DigiHeatPanel digiHeatPanel;
    public AlarmPanel alarmPanel;

    /**
     * Panels in display order; onCreate builds them only while this is null and then calls
     * updateState on each.
     */
    public ArrayList<DashboardPanel> dashboardPanels;

    public WeatherPagerAdapter weatherPagerAdapter;
    /**
     * Latest forecast: set to a LOADING placeholder at the start of each refresh, then to the
     * fetched result or a FAILED placeholder.
     */
    public WeatherForecast forecast;

    /**
     * Collects every refresh subscription so onDestroy can cancel results still pending.
     */
    public CompositeDisposable disposable = new CompositeDisposable();
    public CirclePageIndicator indicator;
    public CoreLinkApi api;

    public WeatherForecast getForecast() {
        return forecast;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the unit rather than only closing this screen.
        leaveUnit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_switchy);

        // Casts to the generated Dagger component so its provider fields can be read directly.
        DaggerAppComponent component = (DaggerAppComponent) getApp().getAppComponent();
        repository = component.providePreferenceRepositoryProvider.get();
        api = component.provideCoreLinkApiProvider.get();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.panelContainer = (ViewGroup) this.findViewById(R.id.switch_container);

        statusPanelPager = (ViewPager) this.findViewById(R.id.pager);
        weatherPagerAdapter = new WeatherPagerAdapter(getApp(), getSupportFragmentManager(), null);
        statusPanelPager.setAdapter(weatherPagerAdapter);

        indicator = (CirclePageIndicator) findViewById(R.id.dots);
        indicator.setViewPager(statusPanelPager);
        // Hidden until a forecast arrives; refreshForecastUI then sets visibility from the page
        // count.
        indicator.setVisibility(View.INVISIBLE);

        SlidingDrawer drawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
        drawer.open();

        /*
         * Setup all data for panels
         **/
        if (dashboardPanels == null)
        {
            dashboardPanels = new ArrayList<>();

            // Setup heating panel for heating switching
            heatingPanel = new HeatingPanel(this, this::setHeatingSwitchTask);
            ((TextView) heatingPanel.findViewById(R.id.subtitle)).setText(getString(R.string.master_switch));
            dashboardPanels.add(heatingPanel);

            // Setup alarm panel for activating alarms
            alarmPanel = new AlarmPanel(this, () -> {});
            ((TextView) alarmPanel.findViewById(R.id.subtitle)).setText(getString(R.string.master_switch));
            dashboardPanels.add(alarmPanel);

            // Setup panel for units with DigiHeat
            if (getUnit() != null && getUnit().getSwitchyService().getDigiHeatMode() != null && getUnit().getSwitchyService().getDigiHeatMode() != SbDigiHeatMode.NO_DIGIHEAT)
            {
                digiHeatPanel = new DigiHeatPanel(this, () -> {});
                dashboardPanels.add(digiHeatPanel);
            }

            // Added only for a session user with ROLE_INSTALLER_DHA on a unit whose installation
            // is in progress; it has no field, so only the update loop below reaches it.
            if ((getSessionUser() != null) && getSessionUser().getRoles().contains(RoleAuthority.ROLE_INSTALLER_DHA) && getUnit() != null && getUnit().getUnitService().getUnitInfo().isInstallationInProgress()) {
                InstallerPanel installerPanel = new InstallerPanel(this);
                dashboardPanels.add(installerPanel);
            }

            // Clears the container so only the single DashboardPanelList holding all panels
            // remains.
            panelContainer.removeAllViews();

            panelContainer.addView(new DashboardPanelList(this, dashboardPanels.toArray(new View[dashboardPanels.size()])));
        }

        // Let panels update
        for (DashboardPanel panel : dashboardPanels)
        {
            panel.updateState();
        }

        if (getUnit() != null) {
            String unitName = getUnit().getUnitService().getUnitInfo().getAlias();

            // Only a non-null, non-empty alias replaces the default title.
            if (unitName != null && !unitName.equals(""))
            {
                getSupportActionBar().setTitle(unitName);
            }

        } else {
            leaveUnit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.switchy_dashboard, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.refresh) {
            onRefreshButtonClick();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onRefreshButtonClick() {
        // Ignores refresh while a fetch is in flight; showLoading marks both panels, so any
        // running refreshUnitData blocks a second one.
        if (heatingPanel.isLoading() || alarmPanel.isLoading()) {
            return;
        }

        refreshUnitData();
        refreshForecastData();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshUnitData();
        refreshForecastData();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (getUnit() != null)
        {
            // Check phone state permission
            this.checkReadPhoneStatePermission();
        }
    }

    @Override
    public Boolean requiresUnit() {
        return false;
    }

    /**
     * Methods for handling forecast
     */
    public void refreshForecastData() {
        SwitchyUnit unit = getUnit();
        UnitInfo unitInfo = unit.getUnitService().getUnitInfo();

        // The LOADING placeholder is set before the request, so the overview shows loading until a
        // result arrives.
        forecast = new WeatherForecast();
        forecast.setState(WeatherForecast.WeatherForecastState.LOADING);
        weatherPagerAdapter.updateOverview(getUnit());
        // The request runs on the IO scheduler and results are observed on the main thread,
        // because both callbacks touch views.
        disposable.add(api.fetchForecast(unit.getWeatherForecastService(), unitInfo.getWeatherUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(forecast -> {
                    this.forecast = forecast;
                    refreshForecastUI(forecast);
                }, e -> {
                    // On error the field becomes a FAILED placeholder, so the UI shows failure
                    // instead of staying in the loading state.
                    forecast = new WeatherForecast();
                    forecast.setState(WeatherForecast.WeatherForecastState.FAILED);
                    refreshForecastUI(forecast);
        }));
    }

    public void refreshForecastUI(WeatherForecast forecast) {
        weatherPagerAdapter.forecast = forecast;
        weatherPagerAdapter.notifyDataSetChanged();
        // Page 0 is cast to WeatherOverviewFragment; any exception is printed and swallowed so the
        // overview update and indicator below still run.
        try {
            ((WeatherOverviewFragment)weatherPagerAdapter.getItem(0)).updateForcast(forecast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        weatherPagerAdapter.updateOverview(getUnit());
        statusPanelPager.setCurrentItem(0);

        // Dots show only for more than one page: a count of 1 gives GONE, a count of 3 gives
        // VISIBLE.
        indicator.setVisibility((statusPanelPager.getAdapter().getCount() <= 1) ? View.GONE : View.VISIBLE);
    }

    public void refreshUI() {
        if (getUnit() == null)
        {
            return;
        }

        Version fwVersion = getUnit().getSwitchyService().getFirmwareVersion();
        // A null firmware version skips the check; a known version that is unsupported for the
        // unit's application type leaves the unit and shows a toast.
        if (fwVersion != null && !getApp().isFirmwareSupported(fwVersion, getUnit().getUnitService().getUnitInfo().getApplicationType())) {
            leaveUnit();
            Dialog.displayToast(this, getApp().getString(R.string.firmware_too_old));
        } else {
            heatingPanel.updateState();
            alarmPanel.updateState();
            weatherPagerAdapter.updateOverview(getUnit());

            if (digiHeatPanel != null) {
                digiHeatPanel.updateState();
            }
            updateErrorOverlay();
        }
    }

    public void refreshUnitData() {
        UnitInfo unitInfo = getUnit().getUnitService().getUnitInfo();

        // All panels show loading until the fetch returns; both branches clear it.
        showLoading(true);
        disposable.add(api.fetchDevice(unitInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    showLoading(false);
                    refreshUI();
                }, e -> {
                    showLoading(false);
                    updateErrorOverlay();
        }));
    }

    public final void setHeatingSwitchTask(int value) {
        // A value of 0 gives state true and any other value gives false; for example, 1 turns the
        // switch off.
        boolean state = (value == 0);
        new SetHeatingSwitchTask(this.getApp(), this.getUnit(), state, new TaskCallback<Void>() {
            @Override
            public void onTaskStart() {
                // The panel is disabled while the task runs to block repeat taps.
                heatingPanel.taskStart();
                heatingPanel.setEnabled(false);
            }

            @Override
            public void onTaskSuccess(Void output) {
            }

            @Override
            public void onTaskFail(String errorMessage) {
            }

            @Override
            public void onAuthenticationFailed() {
                authenticationFailure();
            }

            @Override
            public void onTaskComplete() {
                heatingPanel.taskComplete();
                // Re-enabled only if the panel is not still loading, for example from a unit
                // refresh started in the meantime.
                if (!heatingPanel.isLoading()) {
                    heatingPanel.setEnabled(true);
                }

                // Runs after success or failure alike, so the panels show the unit's current
                // state.
                refreshUI();
            }
        }).execute();
    }

    /**
     * Applies the loading flag to every panel that exists; digiHeatPanel can be null.
     */
    public final void showLoading(boolean loading) {
        alarmPanel.setLoading(loading);
        heatingPanel.setLoading(loading);
        if (this.digiHeatPanel != null) {
            this.digiHeatPanel.setLoading(loading);
        }
    }
}
