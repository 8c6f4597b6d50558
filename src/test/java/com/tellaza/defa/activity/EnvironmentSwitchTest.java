package com.tellaza.defa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import defa.start.HostTasks;

import static org.junit.Assert.*;

/** The environment switch deep link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EnvironmentSwitchTest {
    final DEFALinkApplication app = (DEFALinkApplication) RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final String base = TestApp.server().getBaseUrl();

    Intent link(String query) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("com.tellaza.defa://environment?" + query));
        // Resolving through the package manager sets the component whose intent filter matches
        // this URI, so the first test can check which activity handles the link.
        i.setClassName(app, app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        return i;
    }

    /**
     * A complete link for a Staging environment with all five query parameters; tests remove one
     * with a regex to make it incomplete.
     */
    String staging() {
        return "name=Staging&baseUrl=" + base + "/staging&baseUrlWeb=" + base + "/staging-web/&localUrl=" + base
                + "/&lostPasswordUrl=" + base + "/lost";
    }

    void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    EnvironmentSwitchActivity open(String query) throws ClassNotFoundException {
        // HostTasks.start launches the Intent and returns the activity that handles it, which can
        // be one that is already open.
        return (EnvironmentSwitchActivity) HostTasks.start(link(query));
    }

    @Test
    public void deepLinkSwitchesTheEnvironmentOnConfirmation() throws Exception {
        assertEquals(EnvironmentSwitchActivity.class.getName(), link(staging()).getComponent().getClassName());
        open(staging().replaceAll("&lostPasswordUrl=[^&]*", ""));
        ShadowLooper.idleMainLooper();
        assertEquals("The environment link is incomplete.", ShadowToast.getTextOfLatestToast());
        assertEquals(WebViewActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        EnvironmentSwitchActivity screen = open(staging());
        assertFalse(screen.isFinishing());
        // Until the dialog is confirmed, the stored environment is still Stub.
        assertEquals("Stub", prefs.getString("env_name", null));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Staging", app.getSession().getEnvironment().getName());
        assertEquals(base + "/staging", prefs.getString("env_base_url", null));
        assertEquals(base + "/staging-web/", prefs.getString("env_web_url", null));
        // The web API url is derived from the web url: base + "/staging-web/" followed by "api"
        // gives base + "/staging-web/api".
        assertEquals(base + "/staging-web/api", prefs.getString("env_web_api_url", null));
        assertEquals("Environment set to Staging", screen.textView.getText().toString());
    }

    @Test
    public void cancelKeepsTheEnvironmentAndIncompleteLinksAreRefused() throws Exception {
        open(staging());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Stub", app.getSession().getEnvironment().getName());
        assertEquals(base, prefs.getString("env_base_url", null));
        assertEquals(WebViewActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        int shown = ShadowDialog.getShownDialogs().size();
        EnvironmentSwitchActivity screen = open(staging());
        // A second link while the screen is open reaches the same activity and shows one more
        // dialog; confirming it applies the latest link, Test.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertSame(screen, open(staging().replace("Staging", "Test")));
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Test", app.getSession().getEnvironment().getName());

        // Without baseUrlWeb the link is refused: the environment stays Test and WebViewActivity
        // is started.
        open(staging().replaceAll("&baseUrlWeb=[^&]*", ""));
        assertEquals("Test", app.getSession().getEnvironment().getName());
        assertEquals(WebViewActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
