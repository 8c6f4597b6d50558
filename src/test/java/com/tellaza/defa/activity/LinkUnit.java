package com.tellaza.defa.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.activity.settings.SettingsActivity;
import com.tellaza.defa.api.client.CoreLinkApi;
import com.tellaza.defa.storage.repository.PreferenceRepository;
import com.zalsavo.link.model.UnitInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Test support: the current unit chosen as the portal does it, screens opened as their openers do. */
public final class LinkUnit {
    private LinkUnit() {}

    /** Fetches the units and selects one through CoreLinkApi, storing it as the current unit (WebViewPresenter OPEN_UNIT). */
    public static UnitInfo select(int unitId) {
        DaggerAppComponent c = (DaggerAppComponent) ((DEFALinkApplication) RuntimeEnvironment.getApplication()).getAppComponent();
        CoreLinkApi api = c.provideCoreLinkApiProvider.get();
        PreferenceRepository preference = c.providePreferenceRepositoryProvider.get();
        AtomicReference<Object> done = new AtomicReference<>();
        api.fetchUnits()
                .flatMap(units -> api.selectDevice(units.stream().filter(u -> u.getUnitId() == unitId).findFirst().get()))
                .subscribe(u -> { preference.putCurrentUnit(u); done.set(u); }, done::set);
        waitFor(() -> done.get() != null);
        assertTrue(String.valueOf(done.get()), done.get() instanceof UnitInfo);
        return (UnitInfo) done.get();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    /** The device reports the given screen as the top of the app's task (BaseActivity.startActivity reads it). */
    public static void onTop(Activity a) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = new ComponentName(a, a.getClass());
        Shadows.shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
    }

    /** Starts the screen the given one opens (waiting for it), with the Intent it built. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        assertTrue(i.getComponent().getClassName(), i.getComponent().getClassName().equals(type.getName()));
        T a = Robolectric.buildActivity(type, i).setup().get();
        onTop(a);
        return a;
    }

    /** Opens a settings screen and taps the row that opens the given screen. */
    public static <T extends Activity> T fromSettings(Class<? extends SettingsActivity> settings, Class<T> target) {
        SettingsActivity s = open(settings);
        for (int i = 0; i < s.list.getAdapter().getCount(); i++)
            if (((SettingsActivity.SettingItem) s.list.getAdapter().getItem(i)).intentClass == target) {
                s.list.performItemClick(null, i, i);
                return next(s, target);
            }
        throw new AssertionError(target + " is not in " + settings);
    }

    public static <T extends Activity> T open(Class<T> type) {
        ActivityController<T> ctl = Robolectric.buildActivity(type).setup();
        onTop(ctl.get());
        return ctl.get();
    }
}
