/*
 * Robolectric tests of shake-to-report and its journal. A shadow accelerometer receives readings,
 * and an RxJava TestScheduler stands in for the computation scheduler, so timed work moves forward
 * only when the test advances that clock. One test follows a shake through the confirmation dialog
 * and the report form to the issue posted to the test server, with its screenshot and journal
 * uploads. A second checks the shake threshold and the ten-second throttle, and a third checks
 * that Journal prunes old Realm records on its tenth write. setUp publishes the feature flag and
 * installs the scheduler hook, and tearDown undoes both so neither carries into the next test.
 */
package com.tellaza.defa.bugshaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.webview.WebViewActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class BugshakerTest {
    private final DEFALinkApplication app = (DEFALinkApplication) RuntimeEnvironment.getApplication();
    /**
     * Time-based Rx work scheduled on this clock runs only when the test calls advanceTimeBy or
     * triggerActions, never on its own.
     */
    private final TestScheduler clock = new TestScheduler();
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        // The handler is installed before any screen opens, so subscriptions made during the test
        // get this clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow sensor manager only delivers events to listeners, so the accelerometer must
        // be registered with it before a screen looks for one.
        sensors.addSensor(accelerometer);
        FirebaseRemoteConfig.publish("bugshaker_enabled", "true");
    }

    private ActivityController<WebViewActivity> openPortal() {
        ActivityController<WebViewActivity> portal = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        // triggerActions runs whatever is already due on the test clock without moving it forward.
        clock.triggerActions();
        return portal;
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.publish("bugshaker_enabled", null);
        RxJavaPlugins.reset();
    }

    /**
     * This polls in real time for up to ten seconds and idles the main looper between checks, for
     * work that finishes on other threads, such as HTTP calls to the test server.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Sends readings of the given strength (m/s/s) for one second and returns the dialogs shown. */
    private int shake(float strength, int readings) {
        // The dialog count is taken before the readings so the result is only the new dialogs: one
        // dialog before and two after returns 1.
        int before = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < readings; i++)
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{strength, 9.8f, 0}).build());
        // Moving the clock one second runs any timed work queued during the readings before the
        // dialogs are counted.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getShownDialogs().size() - before;
    }

    @Test
    public void shakeReportsBugWithScreenshotAndJournal() throws Exception {
        String base = TestApp.server().getBaseUrl();
        // This points the report API URL preference at the test server, so the issue and its
        // uploads land where the assertions can read them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gitlab_api_url", base + "/api/v4/projects/1/").commit();
        openPortal();
        Journal.log("journal-marker");
        // The new issue is later looked up at this index.
        int issues = TestApp.server().getIssues().size();

        assertEquals(1, shake(20, 4));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.report_a_bug), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
        assertEquals(TestApp.server().getUser(), report.email.getText().toString());
        assertFalse(report.email.isEnabled());

        report.description.setText("Steps to reproduce");
        // A send with a description but no title must leave the form open and post nothing, which
        // is checked once the progress bar hides.
        report.toolbar.getMenu().performIdentifierAction(R.id.send, 0);
        waitFor(() -> report.progressBar.getVisibility() != android.view.View.VISIBLE);
        assertFalse("a report without title is refused and the form stays", report.isFinishing());
        assertEquals(issues, TestApp.server().getIssues().size());

        report.title.setText("Shake report");
        report.toolbar.getMenu().performIdentifierAction(R.id.send, 0);
        // The report screen finishes only after a successful post.
        waitFor(report::isFinishing);
        List<JsonObject> all = TestApp.server().getIssues();
        assertEquals(issues + 1, all.size());
        JsonObject issue = all.get(issues);
        assertEquals("Shake report", issue.get("title").getAsString());
        assertEquals("Android", issue.get("labels").getAsString());
        String description = issue.get("description").getAsString();
        assertTrue(description, description.startsWith("Steps to reproduce<br/><br/>Email: " + TestApp.server().getUser() + "<br/>"));
        assertTrue(description, description.contains("[screenshot.png](/uploads/"));
        // The group captures the relative upload path inside the journal link's parentheses. It is
        // appended to the server base URL to fetch the text.
        Matcher journal = Pattern.compile("\\[journal.txt\\]\\(([^)]+)\\)").matcher(description);
        assertTrue(description, journal.find());
        try (InputStream in = new URL(base + journal.group(1)).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(" > journal-marker"));
        }
    }

    @Test
    public void shakeNeedsFourStrongJoltsInOneSecondAndIsThrottledForTenSeconds() {
        ActivityController<WebViewActivity> portal = openPortal();
        assertEquals("gravity alone", 0, shake(0, 20));
        assertEquals("three jolts", 0, shake(20, 3));
        // With 9.8 on the y axis, the vector length is about 12.78 for 8.2 and 13.04 for 8.6,
        // either side of the 13 m/s/s in the messages.
        assertEquals("just below 13 m/s/s", 0, shake(8.2f, 10));
        assertEquals("just above", 1, shake(8.6f, 4));
        // Taking each shake's own one-second step into account, the next readings come 8 s after
        // those that raised the dialog, and the set after that comes 10 s after, when a dialog is
        // allowed again.
        clock.advanceTimeBy(7, TimeUnit.SECONDS);
        assertEquals("within 10 s of the last dialog", 0, shake(20, 10));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(1, shake(20, 4));
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().dismiss();
        // Shaking must still work after every screen is closed and one is reopened.
        portal.pause().stop().destroy();
        portal = openPortal();
        assertEquals("after every screen was closed and one reopened", 1, shake(20, 4));
    }

    @Test
    public void journalKeepsRecordsAndPrunesOlderThanTenDaysEveryTenthWrite() {
        // Eleven days old is past the ten-day limit and nine days is inside it.
        long old = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11), recent = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(9);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            for (long t : new long[]{old, recent}) {
                JournalRecord record = new JournalRecord();
                record.setTimestamp(t);
                record.setMessage("at " + t);
                r.copyToRealmOrUpdate(record);
            }
        });
        // The counter is reset so that exactly ten writes below reach the tenth.
        Journal.counter = 0;
        for (int i = 1; i <= 9; i++) Journal.log("entry " + i);
        // After nine writes the old record must still be present, because pruning comes only with
        // the tenth.
        waitFor(() -> Journal.counter == 9 && count(realm, "at " + old) == 1);
        Journal.log("entry 10");
        waitFor(() -> count(realm, "at " + old) == 0);
        assertEquals(1, count(realm, "at " + recent));
        assertEquals(1, count(realm, "entry 10"));
        realm.close();
    }

    private static long count(Realm realm, String message) {
        // This filters every record in Java by exact message, so it counts duplicates too.
        return realm.where(JournalRecord.class).findAll().stream().filter(r -> message.equals(r.getMessage())).count();
    }
}
