/*
 * Checks the Futura2 settings presenter's alias rule by feeding typed texts through the view's
 * alias stream and recording, in order, every save-button toggle the presenter makes.
 */
package com.tellaza.defa.futura2.activity.settings;

import com.tellaza.defa.TestApp;
import com.tellaza.defa.model.Device;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Save is offered only for a new alias of 1 to 19 ASCII characters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AliasRuleTest {
    @Test
    public void saveOfferedOnlyForAChangedAsciiAliasUpTo19Characters() {
        // Expected in order: a new 6-letter alias yes; empty no; "Hub" equals the device's current
        // alias, so no; exactly 19 characters yes; 20 no; a non-ASCII letter no; a space and a
        // digit are accepted.
        List<CharSequence> typed = Arrays.asList("Garage", "", "Hub", "Nineteen characters", "Twenty characters!!!", "Garäge", "Bil 2");
        List<Boolean> offered = new ArrayList<>();
        // The presenter gets no collaborators; device and view are assigned directly, so
        // attachView needs nothing but the alias stream.
        Futura2SettingsPresenter presenter = new Futura2SettingsPresenter(null, null, null);
        presenter.device = new Device("C0:FF:EE:00:00:01", 110, "Hub", "BLUETOOTH", "s", true, false, 2, 1, 14, true, 2,
                false, false, false, 0f, 0f, false, 0L, "", "", false, false, 0, 0, null);
        presenter.view = new Futura2SettingsContract.View() {
            public void showDeviceData(Device device) { }
            public void showBluetoothStateChanged(boolean enabled) { }
            public void showBleConnectionStateChange(boolean connected) { }
            public void showError(Throwable throwable) { throw new AssertionError(throwable); }
            public Observable<CharSequence> bindAliasView() { return Observable.fromIterable(typed); }
            public void toggleSaveAlias(boolean enabled) { offered.add(enabled); }
        };
        presenter.attachView();
        // Runs whatever is queued on the main looper so all seven texts are handled before the
        // assertion.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true, false, false, true, false, false, true), offered);
    }
}
