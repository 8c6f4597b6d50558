package com.tellaza.defa;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import defa.server.StubServer;

import java.io.IOException;

/**
 * The real application, pointed at the stand-in server through the app's own environment settings
 * (the env_* preferences the environment switch writes) before it starts.
 */
public class TestApp extends DEFALinkApplication {
    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Whether the seeded account is stored as the login before start-up. */
    protected boolean storedLogin() {
        return false;
    }

    @Override
    public void onCreate() {
        String base = server().getBaseUrl();
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("env_name", "Stub")
                .putString("env_base_url", base)
                .putString("env_web_url", base + "/web/")
                .putString("env_web_api_url", base + "/api")
                .putString("env_local_url", base + "/")
                .putString("env_forgot_password_url", base + "/lost");
        if (storedLogin()) {
            prefs.putString("login_username", server().getUser()).putString("login_password", server().getPassword());
        }
        prefs.commit();
        super.onCreate();
        defa.start.HostTasks.install(this);
    }

    /** Start-up with the seeded account stored as the login. */
    public static class LoggedIn extends TestApp {
        @Override
        protected boolean storedLogin() {
            return true;
        }
    }
}
