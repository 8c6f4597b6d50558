// Stand-in for the Android task list (ActivityManager.getRunningTasks): a device reports the app's own task with
// its current screen on top; Robolectric reports no task unless told. This keeps Robolectric's list in step.
package defa.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.robolectric.Shadows;

import java.util.Collections;

public final class HostTasks implements Application.ActivityLifecycleCallbacks {
    private final Application app;

    private HostTasks(Application app) {
        this.app = app;
    }

    public static void install(Application app) {
        app.registerActivityLifecycleCallbacks(new HostTasks(app));
    }

    private void top(Activity a) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        task.baseActivity = a.getComponentName();
        task.numActivities = 1;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Override public void onActivityCreated(Activity a, Bundle b) { top(a); }
    @Override public void onActivityResumed(Activity a) { top(a); }
    @Override public void onActivityStarted(Activity a) { }
    @Override public void onActivityPaused(Activity a) { }
    @Override public void onActivityStopped(Activity a) { }
    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
    @Override public void onActivityDestroyed(Activity a) { }
}
