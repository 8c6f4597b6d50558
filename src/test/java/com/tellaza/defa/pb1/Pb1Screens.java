package com.tellaza.defa.pb1;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.splash.SplashScreenActivity;
import com.tellaza.defa.pb1.activity.PB1DashboardActivity;
import com.zalsavo.link.model.UnitInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import defa.server.StubServer;

import static org.junit.Assert.assertEquals;

/** Helpers for the PB1 screen tests: the unit opened the way the splash opens it, and waiting on the app's tasks. */
final class Pb1Screens {
    static final int DEFA = 0xCABB;

    private Pb1Screens() {}

    static StubServer server() { return TestApp.server(); }

    static DEFALinkApplication app() { return (DEFALinkApplication) RuntimeEnvironment.getApplication(); }

    /** Idles the main looper until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Runs the main looper and its frames for a moment (layout, posted work). */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(60); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the panel's tasks have reported back. */
    static void done(com.tellaza.defa.ui.buttonpanels.DashboardPanel p) {
        waitFor(() -> !p.isLoading());
        settle();
    }

    /** Waits until the task that showed the shared progress dialog has reported back. */
    static void taskDone() {
        waitFor(() -> com.tellaza.defa.utility.Dialog.dialog == null);
        settle();
    }

    /**
     * The portal's unit list (CoreLinkApi.fetchUnits), the PB1 unit stored as the current unit, then
     * the splash: it selects the unit (CoreLinkApi.selectDevice) and opens portal + dashboard.
     */
    static ActivityController<PB1DashboardActivity> openDashboard() {
        com.tellaza.defa.utility.Dialog.dialog = null; // static, may be left over from an earlier test
        DaggerAppComponent c = (DaggerAppComponent) app().getAppComponent();
        AtomicReference<List<UnitInfo>> units = new AtomicReference<>();
        c.provideCoreLinkApiProvider.get().fetchUnits().subscribe(units::set, e -> { throw new AssertionError(e); });
        waitFor(() -> units.get() != null);
        for (UnitInfo u : units.get())
            if (u.getUnitId() == StubServer.PB1_ID) c.providePreferenceRepositoryProvider.get().putCurrentUnit(u);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(splash::isFinishing);
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = Shadows.shadowOf(splash).getNextStartedActivity()) != null; ) started.add(i);
        // The portal and the dashboard are started together, the dashboard on top.
        Intent dash = started.get(0);
        assertEquals(2, started.size());
        assertEquals(PB1DashboardActivity.class.getName(), dash.getComponent().getClassName());
        ActivityController<PB1DashboardActivity> ac = Robolectric.buildActivity(PB1DashboardActivity.class, dash).setup();
        settle();
        // the dashboard asks for the phone-state permission when it starts
        while (Shadows.shadowOf(ac.get()).getNextStartedActivity() != null) { }
        return ac;
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    static com.google.gson.JsonElement attr(int ep, int cl, int id) {
        return server().getZigBeeUnit(StubServer.PB1_ID).getAttribute(DEFA, ep, cl, id);
    }

    static byte[] pickupBytes() { return java.util.Base64.getDecoder().decode(attr(0x10, 0xFC00, 1).getAsString()); }

    static void set(int ep, int cl, int id, Object v) { server().getZigBeeUnit(StubServer.PB1_ID).setAttribute(DEFA, ep, cl, id, v); }

    static final byte[] SEED_PICKUP = {0x3B, 0x01, 7, 30, 0x1F, 0x01, 2};

    /** The newest alert dialog still showing (progress dialogs left out), or null. */
    static android.app.AlertDialog alert() {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof android.app.AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog)
                    && shown.get(i).isShowing()) return (android.app.AlertDialog) shown.get(i);
        return null;
    }

    /** The host's running task with this screen on top (BaseActivity.startActivity looks at it). */
    static void onTop(android.app.Activity a) {
        android.app.ActivityManager.RunningTaskInfo t = new android.app.ActivityManager.RunningTaskInfo();
        t.topActivity = a.getComponentName();
        Shadows.shadowOf((android.app.ActivityManager) a.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(t));
    }

    /** A tap on a state label of a slider. */
    static void tapState(com.tellaza.defa.ui.seekbar.StateSeekBar bar, int state) {
        settle();
        bar.recyclerView.findViewHolderForAdapterPosition(state).itemView.performClick();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
