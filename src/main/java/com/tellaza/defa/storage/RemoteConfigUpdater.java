/*
 * Fetches Firebase Remote Config each time the app comes to the foreground and passes the result
 * to registered recipients. The constructor registers for lifecycle events, sets the minimum fetch
 * interval from a resource and loads bundled defaults. Recipients added afterwards are notified
 * from the fetch task's listeners.
 */
package com.tellaza.defa.storage;

import com.tellaza.defa.ApplicationLifeCycleCallback;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.bugshaker.Bugshaker;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashSet;
import java.util.Set;

public class RemoteConfigUpdater implements ApplicationLifeCycleCallback {

    public FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * A HashSet, so adding the same recipient twice still notifies it once, and the order of
     * notification is not fixed.
     */
    public final Set<RemoteConfigRecipient> callbacks = new HashSet<>();
    public boolean firstFetch = true;

    public RemoteConfigUpdater(DEFALinkApplication application) {
        application.addLifeCycleCallback(this);
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds( application.getResources().getInteger(R.integer.remote_config_fetch_interval_seconds) )
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public void addRemoteConfigRecipient( RemoteConfigRecipient recipient ) {
        callbacks.add( recipient );
    }

    @Override
    public void didEnterForeground() {
        Task<Boolean> fetchTask = firebaseRemoteConfig.fetchAndActivate();
        fetchTask.addOnSuccessListener( r -> {
            // Each recipient is cast to Bugshaker, so every registered recipient must be a
            // Bugshaker.
            for ( Object c : callbacks ) {
                ((Bugshaker)c).onNewConfiguration( firebaseRemoteConfig );
            }
        });
        // Only the first foreground fetch also notifies on failure, so recipients get the default
        // or cached values at least once even when that fetch fails. The flag is cleared before
        // the listener is added, so later calls attach no failure listener.
        if ( firstFetch ) {
            firstFetch = false;
            fetchTask.addOnFailureListener( f -> {
                for ( Object c : callbacks ) {
                    ((Bugshaker)c).onNewConfiguration( firebaseRemoteConfig );
                }
            });
        }
    }

    @Override
    public void didEnterBackground() {}

    @Override
    public void onDestroy() {}

    public interface RemoteConfigRecipient {
        void onNewConfiguration(FirebaseRemoteConfig remoteConfig);
    }
}
