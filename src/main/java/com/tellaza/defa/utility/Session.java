/*
 * Holds the signed-in user and the server environment, and moves both to and from the app's shared
 * preferences. getInstanceFromStorage rebuilds a session from the stored keys and falls back to
 * the string resources for the environment. saveToStorage writes the current state back under the
 * same keys, together with the id of the current unit. Each read first checks that the preferences
 * object exists, so a missing store gives defaults instead of an exception. Both methods rely on
 * the same key names and on the comma-separated ordinal encoding of roles, so a change to one side
 * needs the same change on the other.
 */
package com.tellaza.defa.utility;

import com.zalsavo.link.enums.RoleAuthority;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.model.Environment;
import com.tellaza.defa.model.User;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class Session {
        /**
         * Both fields are public and are also set directly, as getInstanceFromStorage does with
         * environment.
         */
        public Environment environment;
        public User user;


        public Environment getEnvironment() {
            return environment;
        }


        public User getUser() {
            return user;
        }

    public void setUser(User user) {
        this.user = user;
    }

        /**
         * Builds a new Session on every call, with nothing cached; the user object is created even
         * when no login was stored, and then holds the default values.
         */
        public static Session getInstanceFromStorage(DEFALinkApplication a) {
            Session s = new Session();
            Preferences prefs = Preferences.getInstance(a);

            // Get the user
            ArrayList<RoleAuthority> roles = new ArrayList<>();
            try {
                String r = Preferences.DEFAULT_STRING;
                if (prefs.sharedPreferences!=null) {
                    r = prefs.sharedPreferences.getString("login_roles", r);
                }
                if (r != null) {
                    // Roles are stored as enum ordinals separated by commas, for example 0,2,
                    // which gives the first and third RoleAuthority values; StringTokenizer skips
                    // the trailing comma that saveToStorage leaves.
                    StringTokenizer tokens = new StringTokenizer(r, ",");
                    RoleAuthority[] values = RoleAuthority.values();
                    while (tokens.hasMoreTokens()) {
                        Integer val = Integer.parseInt(tokens.nextToken());
                        // Ordinals outside the enum's range are dropped; a token that is not an
                        // integer throws, and the empty catch keeps the roles read before it and
                        // drops the rest.
                        if (val >= 0 && val < values.length) {
                            roles.add( values[val] );
                        }
                    }
                }
            } catch (Exception e) {}
            String name = Preferences.DEFAULT_STRING;
            if (prefs.sharedPreferences!=null) {
                name = prefs.sharedPreferences.getString("login_username", name);
            }
            String password  = Preferences.DEFAULT_STRING;
            if (prefs.sharedPreferences!=null) {
                password = prefs.sharedPreferences.getString("login_password", password);
            }
            boolean rememberMe = false;
            if (prefs.sharedPreferences!=null) {
                rememberMe = prefs.sharedPreferences.getBoolean("login_rememberMe", rememberMe);
            }
            boolean autologin = false;
            if (prefs.sharedPreferences!=null) {
                autologin = prefs.sharedPreferences.getBoolean("login_autologin", autologin);
            }
            // rememberMe and autologin stay false when the store is absent or the keys are
            // missing.
            User u = new User(name, password, rememberMe, roles, autologin);
            s.setUser(u);

            // Get the environment.
            // Use the stored one if its required values are present, otherwise
            // build it from the default values in the resources.
            prefs = Preferences.getInstance(a);
            String environmentName     = Preferences.DEFAULT_STRING;
            if (prefs.sharedPreferences!=null) {
                environmentName = prefs.sharedPreferences.getString("env_name", environmentName);
            }
            String environmentBaseUrl  = Preferences.DEFAULT_STRING;
            if (prefs.sharedPreferences!=null) {
                environmentBaseUrl = prefs.sharedPreferences.getString("env_base_url", environmentBaseUrl);
            }
            String environmentWebApiUrl  = Preferences.DEFAULT_STRING;
            if (prefs.sharedPreferences!=null) {
                environmentWebApiUrl = prefs.sharedPreferences.getString("env_web_api_url", environmentWebApiUrl);
            }
            String environmentWebUrl            = Preferences.DEFAULT_STRING;
            if (prefs.sharedPreferences!=null) {
                environmentWebUrl = prefs.sharedPreferences.getString("env_web_url", environmentWebUrl);
            }
            String environmentLocalBaseUrl    = Preferences.DEFAULT_STRING;
            if (prefs.sharedPreferences!=null) {
                environmentLocalBaseUrl = prefs.sharedPreferences.getString("env_local_url", environmentLocalBaseUrl);
            }
            String environmentForgotPasswordUrl   = Preferences.DEFAULT_STRING;
            if (prefs.sharedPreferences!=null) {
                environmentForgotPasswordUrl = prefs.sharedPreferences.getString("env_forgot_password_url", environmentForgotPasswordUrl);
            }
            Environment e;
            // The stored environment is used only when its name, base, web and forgot-password
            // URLs are all non-null; the web API and local URLs may be null.
            if (environmentName!=null && environmentBaseUrl!=null && environmentWebUrl!=null && environmentForgotPasswordUrl!=null) {
                // The constructor takes the web URL before the web API URL, which differs from the
                // order in which the keys are read.
                e = new Environment(environmentName, environmentBaseUrl, environmentWebUrl, environmentWebApiUrl, environmentLocalBaseUrl, environmentForgotPasswordUrl);
            } else {
                // If any required key is missing, every stored environment value is discarded and
                // all six are taken from the string resources.
                String ln  = a.getString(R.string.link_api_name);
                String lbu = a.getString(R.string.link_api_url);
                String lu  = a.getString(R.string.link_web_url);
                String wbu = a.getString(R.string.link_web_api_url);
                String lbl = a.getString(R.string.link_local_url);
                String lwu = a.getString(R.string.forgot_passwd_url);
                e = new Environment(ln, lbu, lu, wbu, lbl, lwu);
            }
            s.environment = e;

            return s;
        }


        /**
         * Writes every key that getInstanceFromStorage reads, so a null user or an environment
         * matching the defaults clears values stored earlier instead of leaving them in place.
         */
        public void saveToStorage(DEFALinkApplication a) {
            // Save last used unit id
            Integer unitId = null;
            // The unit id is stored as text, or as null when the application has no current unit.
            if (a.getUnit()!=null) {
                unitId = a.getUnit().getUnitService().getUnitInfo().getUnitId();
            }

            // Save the selected unit
            Preferences prefs = Preferences.getInstance(a);
            prefs.addOrUpdateString("last_unit_id",  unitId==null?null:unitId.toString());

            // Save the user and its roles, or clear them when there is no user.
            User u =  user;
            prefs = Preferences.getInstance(a);
            if (u!=null) {
                // Save the roles
                RoleAuthority[] roles = u.getRoles().toArray(new RoleAuthority[u.getRoles().size()]);
                StringBuilder sb = new StringBuilder();
                // Each role is written as its ordinal followed by a comma, so roles with ordinals
                // 1 and 3 give 1,3, with a trailing comma; reordering the RoleAuthority enum would
                // change what stored ordinals mean.
                for (int i=0; i<roles.length; i++){
                    sb.append( roles[i].ordinal() ).append(",");
                }

                prefs.addOrUpdateString("login_username",        u.getUsername());
                prefs.addOrUpdateString("login_password",    u.getPassword());
                prefs.addOrUpdateBoolean("login_rememberMe", u.getRememberMe());
                prefs.addOrUpdateString("login_roles",       sb.toString());
                prefs.addOrUpdateBoolean("login_autologin", u.autologin);
            } else {
                prefs.addOrUpdateString("login_username",        null);
                prefs.addOrUpdateString("login_password",    null);
                prefs.addOrUpdateBoolean("login_rememberMe", false);
                prefs.addOrUpdateString("login_roles",       null);
                prefs.addOrUpdateBoolean("login_autologin", false);
            }

            // Save the environment only if it differs from the default
            // API or forgot password URL defined in the resources.
            Environment e = environment;
            prefs = Preferences.getInstance(a);
            // The environment is stored only when its API base URL or its forgot-password URL
            // differs from the resource value; when both match, or when there is no environment,
            // all six keys are written as null.
            if (e!=null && (!e.apiBaseUrl.equals(a.getString(R.string.link_api_url))
                    || !e.getLostPasswordUrl().equals(a.getString(R.string.forgot_passwd_url)))) {
                prefs.addOrUpdateString("env_name",       e.name);
                prefs.addOrUpdateString("env_base_url",   e.apiBaseUrl);
                prefs.addOrUpdateString("env_web_url",    e.getWebBaseUrl());
                prefs.addOrUpdateString("env_local_url", e.localBaseUrl);
                prefs.addOrUpdateString("env_forgot_password_url", e.getLostPasswordUrl());
                prefs.addOrUpdateString("env_web_api_url", e.webApiUrl);
            } else {
                prefs.addOrUpdateString("env_name",       null);
                prefs.addOrUpdateString("env_base_url",   null);
                prefs.addOrUpdateString("env_web_url",    null);
                prefs.addOrUpdateString("env_local_url", null);
                prefs.addOrUpdateString("env_forgot_password_url", null);
                prefs.addOrUpdateString("env_web_api_url", null);
            }
        }

}
