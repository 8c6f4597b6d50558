// Stand-in for the Android task list (ActivityManager.getRunningTasks): a device reports the app's own task with
// its current screen on top; Robolectric reports no task unless told. This keeps Robolectric's list in step.
// start() is the device's task handling of a started screen, which Robolectric leaves to the caller; so is bringing
// the screen beneath back to the front when the top one finishes (ActivityShadow, named in robolectric.properties).
package defa.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class HostTasks implements Application.ActivityLifecycleCallbacks {
    private static HostTasks current;
    private final Application app;
    /** The screens opened through start(), bottom first. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Activity> resumed = new HashSet<>();

    private HostTasks(Application app) {
        this.app = app;
    }

    public static void install(Application app) {
        current = new HostTasks(app);
        app.registerActivityLifecycleCallbacks(current);
    }

    /**
     * Opens a screen the app started, as a device does in the app's task: the manifest's launch mode singleTask (or
     * singleTop, when on top) hands the intent to the open screen (paused, onNewIntent, resumed) and closes the
     * screens above it; else a new screen opens on top and the one beneath pauses. A finishing screen takes no intent;
     * screens that finished themselves, the started one included, close afterwards.
     */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        List<ActivityController<? extends Activity>> stack = current.stack;
        ActivityInfo info = current.app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        int at = stack.size() - 1;
        while (at >= 0 && (!stack.get(at).get().getClass().getName().equals(info.name) || stack.get(at).get().isFinishing())) at--;
        ActivityController<? extends Activity> c;
        if (at >= 0 && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && at == stack.size() - 1)) {
            while (stack.size() > at + 1) close(stack, stack.get(stack.size() - 1));
            c = resume(pause(stack.get(at)).newIntent(intent));
        } else {
            if (!stack.isEmpty()) pause(stack.get(stack.size() - 1));
            c = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                    new Intent(intent).setClassName(info.packageName, info.name));
            stack.add(c.setup());
        }
        for (ActivityController<? extends Activity> f : new ArrayList<>(stack)) {
            if (f.get().isFinishing()) close(stack, f);
        }
        return c.get();
    }

    private static void close(List<ActivityController<? extends Activity>> stack, ActivityController<? extends Activity> c) {
        stack.remove(c);
        c.get().finish();
        pause(c).stop().destroy();
    }

    private static ActivityController<? extends Activity> pause(ActivityController<? extends Activity> c) {
        return current.resumed.contains(c.get()) ? c.pause() : c;
    }

    private static ActivityController<? extends Activity> resume(ActivityController<? extends Activity> c) {
        return current.resumed.contains(c.get()) || c.get().isFinishing() ? c : c.resume();
    }

    /** A screen finished itself: as on a device, it closes after the call, and the screen beneath comes to the front. */
    static void finished(Activity a) {
        HostTasks tasks = current;
        if (tasks == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ActivityController<? extends Activity> c : new ArrayList<>(tasks.stack)) {
                if (c.get() != a) continue;
                close(tasks.stack, c);
                if (!tasks.stack.isEmpty()) resume(tasks.stack.get(tasks.stack.size() - 1));
            }
        });
    }

    /** Activity.finish, which under Robolectric only marks the screen finishing, also tells the task list. */
    @Implements(Activity.class)
    public static class ActivityShadow extends ShadowActivity {
        @Implementation
        protected void finish() {
            super.finish();
            finished(realActivity);
        }
    }

    private void top(Activity a) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        task.baseActivity = a.getComponentName();
        task.numActivities = 1;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Override public void onActivityCreated(Activity a, Bundle b) { top(a); }
    @Override public void onActivityResumed(Activity a) { resumed.add(a); top(a); }
    @Override public void onActivityStarted(Activity a) { }
    @Override public void onActivityPaused(Activity a) { resumed.remove(a); }
    @Override public void onActivityStopped(Activity a) { }
    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
    @Override public void onActivityDestroyed(Activity a) { }
}
