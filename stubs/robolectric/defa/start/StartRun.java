// Stand-in for the Android host (device and launcher), on Robolectric: the real application with the stored
// environment (and login) a device would hold, the manifest's launcher activity, then every screen it opens.
package defa.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.DaggerAppComponent;
import com.zalsavo.link.model.UnitInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app's launcher screen under Robolectric, then each screen of the app that a screen
 * starts, in the order they were started, printing each screen's title and visible texts. Unlike
 * on a device, each queued screen is built fresh while the screen before it is neither paused nor
 * stopped, manifest launch modes are not applied, and the run ends after eight screens even if
 * more were started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartRun.HostApp.class)
public class StartRun {

    /** The real application; before it starts, the device's storage holds the environment (as the
     *  environment switch writes it) and, when asked, the login the app stored earlier. */
    public static class HostApp extends DEFALinkApplication {
        @Override
        public void onCreate() {
            String base = System.getProperty("defa.start.base"), user = System.getProperty("defa.start.user");
            android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("env_name", "Stand-in").putString("env_base_url", base)
                    .putString("env_web_url", base + "/web/").putString("env_web_api_url", base + "/web/api")
                    .putString("env_local_url", base + "/").putString("env_forgot_password_url", base + "/lost");
            if (user != null) {
                e.putString("login_username", user).putString("login_password", System.getProperty("defa.start.password"))
                        .putBoolean("login_autologin", true);
            }
            e.commit();
            super.onCreate();
            HostTasks.install(this);
        }
    }

    @Test
    public void run() throws Exception {
        DEFALinkApplication app = (DEFALinkApplication) RuntimeEnvironment.getApplication();
        System.out.println("Application " + DEFALinkApplication.class.getName() + " started: version " + app.getClientVersion()
                + ", environment " + app.getSession().getEnvironment().getName() + " (" + app.getSession().getEnvironment().getApiBaseUrl()
                + "), login " + (app.getClient() != null ? app.getSession().getUser().getUsername() : "none"));
        String unit = System.getProperty("defa.start.unit");
        if (unit != null && app.getClient() != null) {
            // the current unit as the portal stored it when the unit was last opened
            for (UnitInfo u : app.getUserService().loadUnits()) {
                if (String.valueOf(u.getUnitId()).equals(unit)) {
                    ((DaggerAppComponent) app.getAppComponent()).providePreferenceRepositoryProvider.get().putCurrentUnit(u);
                    System.out.println("Stored current unit " + u.getUnitId() + " (" + u.getAlias() + ")");
                }
            }
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        List<Intent> queue = new ArrayList<>();
        queue.add(launch);
        int shown = 0;
        while (!queue.isEmpty() && shown < 8) {
            Intent next = queue.remove(0);
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, next).setup().get();
            shown++;
            List<String> notes = new ArrayList<>();
            settle(a, queue, notes);
            print(a);
            for (String n : notes) System.out.println("  " + n);
        }
    }

    /** Runs the main looper while background work finishes, collecting the screens started. */
    static void settle(Activity a, List<Intent> queue, List<String> notes) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1500) {
            ShadowLooper.idleMainLooper();
            Intent i;
            List<Intent> started = new ArrayList<>();
            while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                started.add(0, i); // the host hands them back newest first
            }
            for (Intent s : started) {
                // A permission request is only noted: no dialog shows and, unlike on a device, no
                // result ever reaches the screen's onRequestPermissionsResult.
                String[] perms = s.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                if (perms != null) notes.add("asks for permissions " + String.join(", ", perms));
                else if (s.getComponent() != null && s.getComponent().getPackageName().equals(a.getPackageName())) queue.add(s);
                else notes.add("leaves the app: " + s);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    static void print(Activity a) {
        CharSequence title = a instanceof AppCompatActivity && ((AppCompatActivity) a).getSupportActionBar() != null
                ? ((AppCompatActivity) a).getSupportActionBar().getTitle() : a.getTitle();
        System.out.println("Screen " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : "") + "  title: " + title);
        List<String> texts = new ArrayList<>();
        texts(a.getWindow().getDecorView(), texts);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), texts);
        if (ShadowToast.getTextOfLatestToast() != null) texts.add("toast: " + ShadowToast.getTextOfLatestToast());
        for (String t : texts) System.out.println("  " + t);
    }

    static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView) {
            out.add("[web page " + Shadows.shadowOf((WebView) v).getLastLoadedUrl() + "]");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
