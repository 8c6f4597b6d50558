/*
 * Robolectric tests that drive the Switchy screens against the stub server. Each test opens the
 * dashboard through the base class's splash route, works the views directly, and waits on the main
 * looper with waitFor. The result is then checked on screen and through the unit's Switchy service
 * or a second service built from the same unit info. Tests that change stub unit attributes,
 * roles, the installation flag or the default time zone set them back in finally blocks, so a
 * failed assertion still leaves them set.
 */
package com.tellaza.defa.switchy.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;

import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.settings.DeviceInformationActivity;
import com.tellaza.defa.activity.settings.GeneralSettingsActivity;
import com.tellaza.defa.activity.settings.RecipientListActivity;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.tellaza.defa.model.ListItem;
import com.tellaza.defa.model.User;
import com.tellaza.defa.switchy.SwitchyTestBase;
import com.tellaza.defa.switchy.ui.featurepanels.InstallerPanel;
import com.tellaza.defa.switchy.ui.weather.WeatherDailyFragment;
import com.tellaza.defa.switchy.ui.weather.WeatherOverviewFragment;
import com.tellaza.defa.switchy.ui.weather.WeatherPanelUtils;
import com.tellaza.defa.switchy.ui.weather.WeatherScale;
import com.tellaza.defa.ui.buttonpanels.DashboardPanel;
import com.tellaza.defa.ui.buttonpanels.SliderPanel;
import com.tellaza.defa.utility.Dialog;
import com.zalsavo.link.enums.RoleAuthority;
import com.zalsavo.link.enums.SwitchyZone;
import com.zalsavo.link.enums.smartbase.SbDigiHeatMode;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.weather.Day;
import com.zalsavo.link.model.weather.Period;
import com.zalsavo.link.model.weather.Place;
import com.zalsavo.link.model.weather.WeatherForecast;
import com.zalsavo.link.services.ISwitchyService;
import com.zalsavo.link.services.IUnitService;
import com.zalsavo.link.unit.SwitchyUnit;

import defa.server.ZigBeeUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs with the logged-in test application, so openDashboard can fetch the account's units without
 * a login step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class SwitchyJobsTest extends SwitchyTestBase {

    /**
     * Moves a slider panel to the given state the way a user does: it taps the cell at that
     * adapter position, so the position passed must match the slider's state index.
     */
    static void slide(SliderPanel panel, int state) {
        // The cell only exists if the layout manager has laid it out; findViewByPosition returns
        // null otherwise.
        View cell = panel.slider.recyclerView.getLayoutManager().findViewByPosition(state);
        cell.performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the thumb slides for 300 ms, then the change is sent
        // Waiting on both flags makes sure the write to the unit has finished before the caller
        // reads the service.
        waitFor(() -> !panel.slider.isAnimating && !panel.isLoading());
    }

    @Test
    public void dashboardSwitchesHeatingAlarmAndDigiHeat() throws Exception {
        SwitchyDashboardActivity a = openDashboard(server.getSwitchyUnitId());
        assertEquals("Cabin", a.getSupportActionBar().getTitle());
        Shadows.shadowOf(a).clickMenuItem(R.id.switchy_menu_dashboard); // already there: stays open
        assertFalse(a.isFinishing());
        // Starting states: heating at 0, which the test later matches with a TRUE heating switch
        // setting.
        assertEquals(0, a.heatingPanel.slider.getState());
        assertEquals(3, a.digiHeatPanel.slider.getState()); // LOCAL
        ZigBeeUnit zb = server.getZigBeeUnit(server.getSwitchyUnitId());
        zb.setAttribute(260, 0x11, 6, 0, true); // the unit switched zone 2 on by itself: re-read with the heating write
        try {
            slide(a.heatingPanel, 1);
            slide(a.alarmPanel, 0);
            slide(a.digiHeatPanel, 0);
            ISwitchyService s = unit().getSwitchyService();
            // Zone 2 reads TRUE only because the heating write was followed by a read of the
            // zones, which picked up the attribute set above.
            assertEquals(Boolean.TRUE, s.getZone(SwitchyZone.ZONE_2).setting);
            // Reads the overview again from the unit, so the next three checks test what the
            // writes stored.
            s.readOverview();
            assertEquals(Boolean.FALSE, s.getHeatingSwitchSetting());
            assertEquals(Boolean.TRUE, s.getMasterIntrusionAlarmSwitch());
            assertEquals(SbDigiHeatMode.AUTO, s.getDigiHeatMode());
            // State 1 on the heating slider goes with a FALSE heating switch setting; sliding back
            // to 0 must give TRUE again.
            assertEquals(1, a.heatingPanel.slider.getState());
            slide(a.heatingPanel, 0);
            assertEquals(Boolean.TRUE, s.getHeatingSwitchSetting());
            zb.setAttribute(260, 2, 0xFD00, 0, false); // switched away elsewhere: read again when the dashboard is back on screen
            // Pausing and resuming is what makes the dashboard read again; without it the slider
            // would keep showing state 0.
            dashboard.pause().resume();
            waitFor(() -> a.heatingPanel.slider.getState() == 1 && !a.heatingPanel.isLoading());
        } finally {
            // These writes set the changed attributes to fixed values, and run even when an
            // assertion above fails.
            zb.setAttribute(260, 2, 0xFD00, 0, true);
            zb.setAttribute(260, 2, 0xFD00, 1, false);
            zb.setAttribute(260, 2, 0xFD04, 5, 0);
            zb.setAttribute(260, 0x11, 6, 0, false);
        }
    }

    @Test
    public void installerSeesInstallerPanelDuringInstallation() {
        // The role is given as its ordinal, and the installation-pending flag is set on the
        // SmartBase unit the dashboard opens below.
        server.setRoles(RoleAuthority.ROLE_INSTALLER_DHA.ordinal());
        server.setInstallationPending(server.getSmartBaseUnitId(), true);
        try {
            AtomicBoolean done = new AtomicBoolean();
            ((DaggerAppComponent) app().getAppComponent()).provideCoreLinkApiProvider.get()
                    .authenticate(new User(server.getUser(), server.getPassword(), true, new ArrayList<>(), false))
                    .subscribe(c -> done.set(true), e -> { throw new AssertionError(e); });
            // Logs in again through the app's own API after the role and flag change and blocks
            // until the call succeeds; an error fails the test.
            waitFor(done::get);
            SwitchyDashboardActivity a = openDashboard(server.getSmartBaseUnitId());
            InstallerPanel panel = null;
            // Picks the InstallerPanel out of the dashboard's panels; if none was added, panel
            // stays null and the click below throws.
            for (DashboardPanel p : a.dashboardPanels) if (p instanceof InstallerPanel) panel = (InstallerPanel) p;
            panel.transferButton.performClick();
            // Tapping transfer finishes the dashboard and starts the web view screen.
            assertTrue(a.isFinishing());
            assertEquals(WebViewActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.setRoles(0);
            server.setInstallationPending(server.getSmartBaseUnitId(), false);
        }
    }

    @Test
    public void dashboardShowsForecastForUnitsPlace() throws Exception {
        SwitchyDashboardActivity a = openDashboard(server.getSmartBaseUnitId());
        IUnitService units = unit().getUnitService();
        // Takes the first search result and stores it as the unit's place and weather URL before
        // refreshing.
        units.updateLocationAndWeatherUrl(units.searchForPlace("bergen", 0, 10).get(0)); // as the Location screen does
        Shadows.shadowOf(a).clickMenuItem(R.id.refresh);
        // The refresh is asynchronous; the forecast is read only once it has left LOADING and
        // holds days.
        waitFor(() -> a.getForecast().getState() != WeatherForecast.WeatherForecastState.LOADING && a.getForecast().getDays() != null);
        List<Day> days = a.getForecast().getDays();
        assertEquals("Bergen", a.getForecast().getPlaceName());
        // The status pager shows the overview plus daily pages, capped at 9 pages whatever the
        // number of days.
        assertEquals(Math.min(days.size(), 9), a.statusPanelPager.getAdapter().getCount());
        WeatherOverviewFragment overview = (WeatherOverviewFragment) a.weatherPagerAdapter.getItem(0);
        Period now = days.get(0).getPeriods().get(0);
        assertEquals("Bergen", overview.txtWeatherPlace.getText().toString());
        assertEquals(now.getTemperature() + "\u00b0", overview.txtWeatherTemp.getText().toString());
        assertEquals(View.VISIBLE, overview.weatherDataAvailable.getVisibility());
        // The overview image must come from the resource that WeatherPanelUtils maps the current
        // period's image name to, and that resource must not be the error symbol.
        assertEquals(WeatherPanelUtils.getWeatherSymbol(now.getImageName()), Shadows.shadowOf(overview.imgWeatherClimate.getDrawable()).getCreatedFromResId());
        assertTrue(WeatherPanelUtils.getWeatherSymbol(now.getImageName()) != R.drawable.weather_error);
        a.statusPanelPager.setCurrentItem(1);
        // The daily fragment's views exist only after the pager has created page 1, so the test
        // waits for them.
        waitFor(() -> ((WeatherDailyFragment) a.weatherPagerAdapter.getItem(1)).txtWeatherDay != null);
        WeatherDailyFragment day1 = (WeatherDailyFragment) a.weatherPagerAdapter.getItem(1);
        Period first = days.get(1).getPeriods().get(0);
        assertEquals(first.getTemperature() + "\u00b0C", day1.temperatures.get(0).getText().toString());
        assertEquals(WeatherPanelUtils.getWeatherSymbol(first.getImageName()), Shadows.shadowOf(day1.symbols.get(0).getDrawable()).getCreatedFromResId());
        // the day's hour scale is labelled also where its width is no multiple of 24
        WeatherScale scale = (WeatherScale) ((ViewGroup) day1.getView().findViewById(R.id.ticker)).getChildAt(0);
        // A width of 1000 px gives about 41.67 px per hour, so tick positions are not whole
        // numbers.
        scale.layout(0, 0, 1000, 100);
        List<String> labels = new ArrayList<>();
        // A Canvas subclass records each drawText call instead of drawing, so the labels can be
        // compared as strings.
        scale.onDraw(new Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        });
        assertEquals(Arrays.asList("06:00", "12:00", "18:00"), labels);
        // Exactly one file sits in the weather cache directory after the forecast was fetched.
        assertEquals(1, new File(app().getCacheDir(), "weather").list().length);
        // An empty day list must switch the overview to its unavailable view.
        overview.updateForcast(new WeatherForecast(new ArrayList<>(), "Bergen", null, null)); // a feed without a whole day
        assertEquals(View.VISIBLE, overview.weatherDataUnavailable.getVisibility());
    }

    @Test
    public void settingsMenuRowsOpenTheirScreens() {
        SwitchyDashboardActivity a = openDashboard(server.getSwitchyUnitId());
        // The settings menu item starts the settings screen, which is then built from that intent.
        Shadows.shadowOf(a).clickMenuItem(R.id.switchy_menu_settings);
        Intent open = Shadows.shadowOf(a).getNextStartedActivity();
        SwitchySettingsActivity settings = Robolectric.buildActivity(SwitchySettingsActivity.class, open).setup().get();
        // Expected screen for each list row, in row order; the row count must equal this array's
        // length.
        Class<?>[] screens = {RecipientListActivity.class, SwitchyNotificationSettingsActivity.class, GeneralSettingsActivity.class,
                PlaceSearchActivity.class, NightModeActivity.class, AccessoriesActivity.class, DeviceInformationActivity.class};
        assertEquals(screens.length, settings.list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Each row's view is made through the adapter and passed to performItemClick with
            // position and id set to the row index.
            settings.list.performItemClick(settings.list.getAdapter().getView(i, null, settings.list), i, i);
            Intent row = Shadows.shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), row.getComponent().getClassName());
            // Building each screen with the intent it was started with checks that it does not
            // finish straight away.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], row).setup().get();
            assertFalse(screens[i].getName(), screen.isFinishing());
        }
    }

    @Test
    public void notificationSwitchesAreWrittenToTheUnit() throws Exception {
        SwitchyDashboardActivity a = openDashboard(server.getSwitchyUnitId());
        ZigBeeUnit zb = server.getZigBeeUnit(server.getSwitchyUnitId());
        SwitchyNotificationSettingsActivity n = Robolectric.buildActivity(SwitchyNotificationSettingsActivity.class,
                new Intent(a, SwitchyNotificationSettingsActivity.class)).setup().get();
        ISwitchyService s = unit().getSwitchyService();
        try {
            // Waits until the follow-master value is loaded and row 5 shows it checked.
            waitFor(() -> s.getFollowMainIntrusionAlarmSwitch() != null && rowBox(n.notificationSettingsList, 5).isChecked());
            assertFalse(rowBox(n.notificationSettingsList, 3).isEnabled()); // GPAI follows the master switch
            // Index i gives the service value for row i; index 4 returns null because row 4 is
            // never tapped.
            List<Supplier<Boolean>> state = List.of(s::getMainsAlarmEnabled, s::getBatteryAlarmEnabled, s::getTemperatureAlarmEnabled,
                    s::getGPAIEnabled, () -> null, s::getFollowMainIntrusionAlarmSwitch);
            // GPAI (row 3) comes last because it stays disabled until row 5 is turned off.
            for (int row : new int[]{0, 1, 2, 5, 3}) { // mains, battery, temperature, follow master off, then GPAI off
                // Before each tap the test waits for any progress dialog to close and for the row
                // to be enabled.
                waitFor(() -> Dialog.dialog == null && rowBox(n.notificationSettingsList, row).isEnabled());
                boolean want = !rowBox(n.notificationSettingsList, row).isChecked();
                rowBox(n.notificationSettingsList, row).performClick();
                // The tap counts as written only once the service reports the opposite of the
                // box's earlier checked state.
                waitFor(() -> Dialog.dialog == null && Boolean.valueOf(want).equals(state.get(row).get()));
            }
            // A second service built from the same unit info, so the asserts rest on a fresh
            // readNotificationAttributes call.
            ISwitchyService fresh = ((SwitchyUnit) app().getUnitFactory().createUnit(app().getClient(), unit().getUnitService().getUnitInfo(), app().getCacheDir())).getSwitchyService();
            fresh.readNotificationAttributes();
            assertEquals(Boolean.TRUE, fresh.getMainsAlarmEnabled());
            assertEquals(Boolean.TRUE, fresh.getBatteryAlarmEnabled());
            assertEquals(Boolean.TRUE, fresh.getTemperatureAlarmEnabled());
            assertEquals(Boolean.FALSE, fresh.getFollowMainIntrusionAlarmSwitch());
            assertEquals(Boolean.FALSE, fresh.getGPAIEnabled());
        } finally {
            zb.setAttribute(260, 2, 1, 16, 0);
            zb.setAttribute(260, 2, 1, 53, 0);
            zb.setAttribute(260, 2, 0xFD00, 32, 0);
            zb.setAttribute(260, 3, 0x0500, 32416, 1);
            zb.setAttribute(260, 3, 0x0500, 32418, true);
        }
    }

    /**
     * Returns the detail text of a night mode list row, which holds the shown time.
     */
    static String detail(NightModeActivity m, int row) {
        return ((ListItem) m.listView.getAdapter().getItem(row)).detail;
    }

    /**
     * Taps a time row, sets the time picker that opens, and confirms it with the positive button.
     */
    static void pickTime(NightModeActivity m, int row, int hour, int minute) {
        m.listView.performItemClick(null, row, row);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void nightModeShowsLocalTimesAndWritesUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+05:30, no daylight saving
        // Forces 24-hour display so the shown strings are HH:mm.
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
        ZigBeeUnit zb = server.getZigBeeUnit(server.getSwitchyUnitId());
        try {
            SwitchyDashboardActivity a = openDashboard(server.getSwitchyUnitId());
            NightModeActivity m = Robolectric.buildActivity(NightModeActivity.class, new Intent(a, NightModeActivity.class)).setup().get();
            // Row 1 shows the day start: 06:00 UTC plus 05:30 gives 11:30 local.
            waitFor(() -> "11:30".equals(detail(m, 1)));
            assertEquals("03:30", detail(m, 2)); // 22:00 UTC
            ((CheckBox) ((ListItem) m.listView.getAdapter().getItem(0)).rightView).performClick();
            // Night mode must be enabled on the service and the progress dialog gone before the
            // times are changed.
            waitFor(() -> Boolean.TRUE.equals(unit().getSwitchyService().getNightModeEnabled()) && Dialog.dialog == null);
            pickTime(m, 1, 7, 15);
            waitFor(() -> "07:15".equals(detail(m, 1)));
            pickTime(m, 2, 3, 0);
            waitFor(() -> "03:00".equals(detail(m, 2)));
            ISwitchyService fresh = ((SwitchyUnit) app().getUnitFactory().createUnit(app().getClient(), unit().getUnitService().getUnitInfo(), app().getCacheDir())).getSwitchyService();
            fresh.readNightModeAttributes();
            assertEquals(Boolean.TRUE, fresh.getNightModeEnabled());
            // 07:15 local minus 05:30 gives 01:45 UTC, that is 3600 + 2700 = 6300 seconds.
            assertEquals(Long.valueOf(3600 + 45 * 60), fresh.getDayStartTime()); // 01:45 UTC
            // 03:00 local minus 05:30 wraps past midnight to 21:30 UTC, stored as 77400 seconds.
            assertEquals(Long.valueOf(21 * 3600 + 30 * 60), fresh.getNightStartTime()); // 21:30 UTC the day before
        } finally {
            // The default zone is set back first, so later tests do not run in UTC+05:30.
            TimeZone.setDefault(zone);
            zb.setAttribute(260, 2, 0xFD00, 18, 6 * 3600L);
            zb.setAttribute(260, 2, 0xFD00, 19, 22 * 3600L);
            zb.setAttribute(260, 2, 0xFD00, 20, false);
        }
    }

    @Test
    public void placeSearchStoresForecastPlaceOnServer() throws Exception {
        SwitchyDashboardActivity a = openDashboard(server.getSwitchyUnitId());
        PlaceSearchActivity p = Robolectric.buildActivity(PlaceSearchActivity.class, new Intent(a, PlaceSearchActivity.class)).setup().get();
        // The search text carries spaces on both sides, and the IME search action starts the
        // search.
        p.editText.setText(" TR ");
        p.editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> p.listView.getAdapter() != null && Dialog.dialog == null);
        assertEquals(2, p.listView.getAdapter().getCount()); // Trondheim, Tromsø
        Place picked = (Place) p.listView.getAdapter().getItem(1);
        // Picking row 1 stores that place, finishes the search screen and starts the settings
        // screen.
        p.listView.performItemClick(null, 1, 0);
        waitFor(p::isFinishing);
        assertEquals(SwitchySettingsActivity.class.getName(), Shadows.shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        // Fetches the unit info again from the server to check that the place name and weather URL
        // were saved there.
        UnitInfo stored = unit().getUnitService().fetchUnitInfoById();
        assertEquals(picked.getName(), stored.getPlace());
        assertEquals(picked.getUrl(), stored.getWeatherUrl());
        // The weather URL must point at the stub server.
        assertTrue(stored.getWeatherUrl().startsWith(server.getBaseUrl()));

        PlaceSearchActivity empty = Robolectric.buildActivity(PlaceSearchActivity.class, new Intent(a, PlaceSearchActivity.class)).setup().get();
        ((ViewGroup) empty.editText.getParent()).getChildAt(1).performClick(); // the Search button, nothing typed
        waitFor(() -> empty.listView.getAdapter() != null && Dialog.dialog == null);
        // An empty search gives an empty list and leaves the screen open.
        assertEquals(0, empty.listView.getAdapter().getCount());
        assertFalse(empty.isFinishing());
    }
}
