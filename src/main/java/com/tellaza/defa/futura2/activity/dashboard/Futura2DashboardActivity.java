/*
 * Hosts the warm-up dashboard for one heater unit: a status pager across the top and a drawer
 * holding a single expandable warm-up panel. Views are bound in onCreate, but the presenter, the
 * repositories and every Bluetooth subscription exist only after onServiceConnected runs, so
 * presenter is null until then. User actions from the panel (mode change, pickup-time toggle or
 * edit) go either to the presenter or to the pickup-time screen. The presenter calls back through
 * the show methods to update the panel, the error overlay and the menu. isConnected is the shared
 * flag that decides whether the options menu appears and whether errors are shown. The expand and
 * collapse handlers slide the other panels around the chosen one and raise a touch blocker while
 * they move.
 */
package com.tellaza.defa.futura2.activity.dashboard;

import android.content.Intent;
import android.os.Bundle;
import com.tellaza.defa.api.bluetooth.util.DBConverter;
import com.tellaza.defa.utility.DefaAnimation;
import com.tellaza.defa.ui.ErrorBar;
import com.tellaza.defa.pb1.utility.PickupTimeUtility;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsavo.link.model.PickupTime;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.activity.bluetooth.BluetoothActivity;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.api.bluetooth.BluetoothApi;
import com.tellaza.defa.api.bluetooth.BluetoothComponent;
import com.tellaza.defa.api.bluetooth.DaggerBluetoothComponent;
import com.tellaza.defa.api.bluetooth.model.BleData;
import com.tellaza.defa.futura2.activity.alerts.Futura2AlertsActivity;
import com.tellaza.defa.futura2.activity.pickuptime.Futura2PickupTimeActivity;
import com.tellaza.defa.futura2.activity.settings.Futura2SettingsActivity;
import com.tellaza.defa.futura2.adapter.Futura2StatusPanelAdapter;
import com.tellaza.defa.futura2.model.HeatingSetting;
import com.tellaza.defa.futura2.ui.WarmUpPanel;
import com.tellaza.defa.model.Device;
import com.tellaza.defa.storage.repository.DeviceRepository;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.tellaza.defa.ui.DashboardPanelList;
import com.tellaza.defa.ui.buttonpanels.DashboardPanel;
import com.viewpagerindicator.CirclePageIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Screen showing the active warm up settings
 */

public class Futura2DashboardActivity extends BluetoothActivity implements
        Futura2DashboardContract.View,
        DashboardPanel.SliderPanelToggleListener,
        WarmUpPanel.OnWarmUpStateChangedCallback {

    @BindView(R.id.pager)
    public ViewPager pager;
    @BindView(R.id.dots)
    public CirclePageIndicator indicator;

    @BindView(R.id.sliding_drawer)
    public SlidingDrawer drawer;

    @BindView(R.id.switch_container)
    public ViewGroup panelContainer;

    /**
     * Shown on top by getTouchBlockerListener while a panel animation runs, and hidden again when
     * it ends.
     */
    @BindView(R.id.touch_blocker)
    public RelativeLayout touchBlocker;

    /**
     * Keeping track of opening and closing of the switches
     */
    public ArrayList<DashboardPanel> dashboardPanels;

    /**
     * Screen
     */
    public DashboardPanelList dashboardContainer;

    /**
     * The only panel added to dashboardPanels; every show method updates it directly.
     */
    public WarmUpPanel warmUpPanel;

    /**
     * Unit address taken from the launching intent; it may be null, in which case
     * onServiceConnected falls back to the last stored current unit.
     */
    public String macAddress;

    /**
     * Starts true in onCreate and is changed by the Bluetooth and connection callbacks; while
     * false the options menu is hidden and error bars are suppressed.
     */
    public boolean isConnected;

    /**
     * Null until onServiceConnected builds it, so callers that can run earlier check for null
     * first.
     */
    public Futura2DashboardPresenter presenter;

    public Futura2StatusPanelAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard_pb1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ButterKnife.bind must follow setContentView, because it looks up the pager, drawer and
        // other fields in the inflated layout.
        ButterKnife.bind(this);

        macAddress = getIntent().getStringExtra("KEY_MAC_ADDRESS");
        BleData bleData = getIntent().getParcelableExtra("KEY_DEVICE_DATA");
        // Assumed connected until a callback says otherwise, so the menu is inflated on first
        // creation.
        isConnected = true;

        drawer.open();

        drawer.setVisibility(View.VISIBLE);

        // The container is emptied so that only the panel list built below is shown.
        panelContainer.removeAllViews();
        dashboardPanels = new ArrayList<>();

        // getExtras() is used without a null check, so this screen must be started with an intent
        // that carries extras; FROM_PICKUP_VIEW is passed to WarmUpPanel as its doExpand argument.
        boolean doExpand = getIntent().getExtras().getBoolean("FROM_PICKUP_VIEW", false);
        warmUpPanel = new WarmUpPanel(this, this, this, doExpand);
        dashboardPanels.add(warmUpPanel);
        // The list order is the on-screen order that the expand and collapse loops rely on to tell
        // panels above the chosen one from panels below it.
        dashboardContainer = new DashboardPanelList(this, dashboardPanels.toArray(new View[dashboardPanels.size()]));

        panelContainer.addView(dashboardContainer);

        // Only a false IS_CONNECTED has an effect here, showing the error overlay and hiding the
        // menu; a missing extra counts as true.
        showBluetoothStateChanged(getIntent().getExtras().getBoolean("IS_CONNECTED", true));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the menu hidden; invalidateOptionsMenu in the state callbacks
        // re-runs this check.
        if (isConnected) {
            getMenuInflater().inflate(R.menu.futura2_screens, menu);
        }
        return isConnected;
    }

    @Override
    public void onDestroy() {
        // presenter exists only if the Bluetooth service connected; its repository is closed and
        // all of its subscriptions are disposed before the activity is torn down.
        if (presenter != null) {
            presenter.repository.close();
            presenter.disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onEditPickUpTime(PickupTime pickTime, int weeklyProgram) {
        // Times are converted with the phone's default time zone and its current daylight-saving
        // state, so the editor receives local wall-clock values.
        TimeZone daylightTimeZone = TimeZone.getDefault();
        boolean inDaylightTime = daylightTimeZone.inDaylightTime(new Date());

        Intent intent = new Intent(this, Futura2PickupTimeActivity.class);
        intent.putExtra("hour", pickTime.getHour(daylightTimeZone, inDaylightTime));
        intent.putExtra("minute", pickTime.getMinute(daylightTimeZone, inDaylightTime));
        intent.putExtra("enabled", pickTime.isEnabled());
        intent.putExtra("preheat_time",  pickTime.getPreheating());
        // The selected days are packed into a single byte by PickupTimeUtility before being passed
        // on.
        intent.putExtra("repeat_days", PickupTimeUtility.getByteFromDays(pickTime.getDays(daylightTimeZone, inDaylightTime)));
        // The existing pickup time travels in its string form under pickup_time_to_be_deleted,
        // with weeklyProgram as its index.
        intent.putExtra("pickup_time_to_be_deleted", pickTime.toString());
        intent.putExtra("pickup_time_index", weeklyProgram);
        intent.putExtra("KEY_MAC_ADDRESS", macAddress);
        startActivityForResult(intent, 0);

        animateForward();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home opens the web view screen and finishes this one; unlike the other cases it
            // breaks out and still returns the result of super.onOptionsItemSelected.
            case android.R.id.home:
                Intent intent = new Intent(this, WebViewActivity.class);
                startActivity(intent);
                animateBack();
                this.finish();
                break;
            // Alerts and settings are opened on top with the unit address, and the event is
            // consumed.
            case R.id.futura2_menu_alerts:
                intent = new Intent(this, Futura2AlertsActivity.class);
                intent.putExtra("KEY_MAC_ADDRESS", macAddress);
                startActivity(intent);
                animateForward();
                return true;
            case R.id.futura2_menu_settings:
                intent = new Intent(this, Futura2SettingsActivity.class);
                intent.putExtra("KEY_MAC_ADDRESS", macAddress);
                startActivity(intent);
                animateForward();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reverses onPanelExpand: every panel is made visible again and slid back using the
     * animationTop that onPanelExpand stored, so a collapse relies on an earlier expand of the
     * same panel.
     */
    @Override
    public void onPanelCollapse(DashboardPanel panel) {
        drawer.setVisibility(View.VISIBLE);

        for (DashboardPanel p : dashboardPanels) {
            p.setVisibility(View.VISIBLE);
        }

        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(300);
        boolean upwards = true;
        // upwards stays true until the loop reaches the collapsing panel, so earlier panels take
        // the first branch and later ones the third; for panels [A, B, C] collapsing B, A is
        // above, B is the panel and C is below.
        for (DashboardPanel p : dashboardPanels) {
            if (upwards && !p.equals(panel)) {
                // Panels above use offsets -animationTop and 0 and carry the touch-blocker
                // listener.
                final TranslateAnimation expandAnim = DefaAnimation.getTranslateUpDownAnimation(-panel.getAnimationTop(), 0);
                p.setAnimation(expandAnim);
                animSet.addAnimation(expandAnim);
                expandAnim.setAnimationListener(getTouchBlockerListener());
            } else if (p.equals(panel)) {
                upwards = false;
                final TranslateAnimation expandAnim = DefaAnimation.getTranslateUpDownAnimation(-p.getAnimationTop(), 0);
                p.setAnimation(expandAnim);
                animSet.addAnimation(expandAnim);

            } else if (!upwards && !p.equals(panel)) {
                // Panels below start from the space left under the panel; with a parent 1000 high,
                // a panel 200 high and animationTop 300, the offsets are 500 and
                // -expandablePanelHeight.
                final TranslateAnimation expandAnim = DefaAnimation.getTranslateUpDownAnimation(((LinearLayout) panel.getParent()).getHeight() - panel.getHeight() - panel.getAnimationTop(), -panel.getExpandablePanelHeight());
                p.setAnimation(expandAnim);
                animSet.addAnimation(expandAnim);
            }
        }

        // The arrow rotation and the panel's own collapse animation join the set, which runs all
        // the parts together for 300 ms.
        animSet.addAnimation(panel.getArrowRotateAnimation(true));
        animSet.addAnimation(panel.getCollapseAnimation());

        animSet.start();
    }

    /**
     * Hides every other panel, keeps this one visible and slides the rest away from it.
     */
    @Override
    public void onPanelExpand(DashboardPanel panel) {
        final boolean isDrawerOpened = drawer.isOpened();
        for (DashboardPanel p : dashboardPanels) {
            p.setVisibility(View.GONE);
        }
        panel.setVisibility(View.VISIBLE);

        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(300);
        // The panel's current top is saved before anything moves; onPanelCollapse reads it back to
        // reverse the slide.
        panel.setAnimationTop(panel.getTop());
        boolean upwards = true;
        for (DashboardPanel p : dashboardPanels) {
            // Same above/below split as in onPanelCollapse, but here only the expanding panel's
            // own animation raises the touch blocker.
            if (upwards && !p.equals(panel)) {
                final TranslateAnimation expandAnim = DefaAnimation.getTranslateUpDownAnimation(0, -panel.getAnimationTop());
                p.setAnimation(expandAnim);
                animSet.addAnimation(expandAnim);
            } else if (p.equals(panel)) {
                upwards = false;
                final TranslateAnimation expandAnim = DefaAnimation.getTranslateUpDownAnimation(panel.getAnimationTop(), 0);
                p.setAnimation(expandAnim);
                animSet.addAnimation(expandAnim);
                expandAnim.setAnimationListener(getTouchBlockerListener());
            } else if (!upwards && !p.equals(panel)) {
                // Panels below move by the remaining height; with a parent 1000 high, animationTop
                // 300 and a panel 200 high, the offsets are 0 and 500.
                final TranslateAnimation expandAnim = DefaAnimation.getTranslateUpDownAnimation(0, ((LinearLayout) panel.getParent()).getHeight() - panel.getAnimationTop() - panel.getHeight());
                p.setAnimation(expandAnim);
                animSet.addAnimation(expandAnim);
            }
        }

        animSet.addAnimation(panel.getArrowRotateAnimation(false));
        animSet.addAnimation(panel.getExpandAnimation());
        animSet.start();
    }

    /**
     * Forwards a pickup-time change to the presenter, which writes it to the unit, so the
     * presenter must already exist.
     */
    @Override
    public void onPickUpTimeStateChange(PickupTime pickupTime, int weeklyProgram) {
        presenter.setPickUpTime(pickupTime, weeklyProgram);
    }

    /**
     * Runs once the Bluetooth service is bound: builds the presenter from the component's
     * providers, wires it to this view, renders the unit's stored state and starts the live
     * subscriptions.
     */
    @Override
    public void onServiceConnected(BluetoothComponent bluetoothComponent) {
        DaggerBluetoothComponent component = (DaggerBluetoothComponent) bluetoothComponent;
        BluetoothApi api = component.provideBluetoothApiProvider.get();
        // Repositories come from the concrete app component, and a null result from either
        // provider is rejected with a NullPointerException.
        DeviceRepository deviceRepository = ((DaggerAppComponent) component.appComponent).provideDeviceRepository();
        if (deviceRepository == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        PreferenceRepository preferenceRepository = ((DaggerAppComponent) component.appComponent).providePreferenceRepository();
        if (preferenceRepository == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable component method");
        }
        this.presenter = new Futura2DashboardPresenter(api, deviceRepository, preferenceRepository);

        // attach the view and load the current unit
        presenter.view = this;
        // The caller's unit becomes the current unit that the status pages and sub-screens read.
        if (macAddress != null) presenter.prefs.put("current_unit_id", macAddress);
        // Reading the key back means that a null macAddress leaves the previously stored unit as
        // the current one.
        presenter.macAddress = presenter.prefs.get("current_unit_id");
        // The stored device is looked up by that id; the rendering and subscriptions below
        // dereference it, so the unit must already be in the repository.
        presenter.device = (Device) presenter.repository.where().equalTo("id", presenter.macAddress).findFirst();

        // Each subscription is observed on the main thread because its handlers update views, and
        // each goes into presenter.disposable so that onDestroy can dispose it.
        presenter.disposable.add(presenter.api.monitorDeviceConnection(presenter.macAddress)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        presenter::handleConnectionState,
                        presenter::handleConnectionError
                )
        );

        // Initial render from the stored record, before any live attribute update arrives.
        presenter.view.showHeatingMode(DBConverter.heatingSettingToState(HeatingSetting.getByCode(presenter.device.getWarmUpMode())));
        presenter.view.showWarmUpRelaysActive(presenter.device.isWarmUpRelaysActive());
        presenter.view.showPickUpTimes(DBConverter.generatePickupTimes(TimeZone.getDefault(), TimeZone.getDefault().inDaylightTime(new Date()), presenter.device));

        // Only the characteristics listed in presenter.attributes are monitored.
        presenter.disposable.add(presenter.api.monitorAttributes(presenter.macAddress, presenter.attributes)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        presenter::handleGattUpdate,
                        presenter::handleGattError
                )
        );

        presenter.disposable.add(presenter.api.monitorAdapterState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        presenter::handleBluetoothState,
                        presenter::handleBluetoothError
                )
        );

        // Changes to the stored device re-render the panel through handleDeviceChange.
        presenter.disposable.add(presenter.device.asFlowable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(presenter::handleDeviceChange)
        );

        FragmentManager fm = getSupportFragmentManager();
        adapter= new Futura2StatusPanelAdapter(fm,bluetoothComponent);
        // Pages within 3 of the current one are kept alive instead of being recreated on swipes.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        adapter.notifyDataSetChanged();
    }

    /**
     * Mode changes made before the service connects are dropped, because presenter is still null
     * then.
     */
    @Override
    public void onWarmUpStateChanged(int mode) {
        if (presenter != null) {
            presenter.changeWarmUpMode(mode);
        }
    }

    /**
     * The flag is updated before invalidateOptionsMenu so that the rebuilt menu sees the new
     * state; the overlay is changed only if the layout has one, and the warm-up panel is enabled
     * only while connected.
     */
    @Override
    public void showBleConnectionStateChange(boolean connected) {
        isConnected = connected;
        View overlay = findViewById(R.id.error_overlay);
        if (connected && overlay != null) {
            overlay.setVisibility(View.GONE);
        } else if (!connected && overlay != null) {
            overlay.setVisibility(View.VISIBLE);
        }

        invalidateOptionsMenu();
        warmUpPanel.setEnabled(connected);
    }

    /**
     * Only the off case is handled; enabling Bluetooth leaves the overlay and the flag as they are
     * until showBleConnectionStateChange reports a connection.
     */
    @Override
    public void showBluetoothStateChanged(boolean enabled) {
        if (!enabled) {
            isConnected = enabled;
            View overlay = findViewById(R.id.error_overlay);
            if (overlay != null) {
                overlay.setVisibility(View.VISIBLE);
            }
            invalidateOptionsMenu();
        }

    }

    @Override
    public void showError(Throwable throwable) {
        // only show errors while connected
        if (isConnected) {
            // The error bar is attached to the activity's root content view.
            ErrorBar.make(this, findViewById(android.R.id.content), throwable, 0).show();
        }
    }

    /**
     * Mode 1 also sets the panel's doExpand flag before the update, and nothing here clears it
     * again.
     */
    @Override
    public void showHeatingMode(int mode) {
        if (mode == 1) {
            warmUpPanel.doExpand = true;
        }

        warmUpPanel.updateHeatingMode(mode);
    }

    @Override
    public void showPickUpTimes(List<PickupTime> pickupTimes) {
        warmUpPanel.updatePickupTimes(pickupTimes);
    }

    @Override
    public void showWarmUpRelaysActive(boolean isActive) {
        warmUpPanel.updateWarmUpIconState(isActive);
    }

    /**
     * Each call returns a new listener that brings the touch blocker to the front and shows it
     * when an animation starts, then hides it when the animation ends; repeats are ignored.
     */
    public final Animation.AnimationListener getTouchBlockerListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                touchBlocker.bringToFront();
                touchBlocker.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                touchBlocker.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }
}
