/*
 * Logs in with the user's credentials in the background. It builds a client from the session
 * environment's API base URL and the client version, and on success passes that client and the
 * response's roles to the callback as LoginCredentials. No path here sets authenticationSuccess to
 * false, so a wrong password reaches onTaskFail, not onAuthenticationFailed.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.client.AuthenticationClient;
import com.zalsavo.link.client.AutomaticReauthenticationClient;
import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpStatusException;
import com.zalsavo.link.enums.RoleAuthority;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.model.LoginResponse;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;
import com.tellaza.defa.model.User;

import java.util.List;

public class LoginTask extends Task<LoginTask.LoginCredentials> {

    public User user;

    public LoginTask(DEFALinkApplication app, TaskCallback<LoginCredentials> callback, User user) {
        super(app, callback);
        this.user = user;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Names the worker thread after the task's simple class name, here LoginTask.
        setThreadName(this);
        TaskResponse taskResponse = new TaskResponse();

        try {
            // A new client is made for each attempt; on failure it is dropped and nothing is
            // stored on the app.
            AuthenticationClient defaClient = new AutomaticReauthenticationClient(
                    app.getSession().environment.apiBaseUrl, app.getClientVersion(),
                    user.getUsername(), user.getPassword());

            LoginResponse loginResponse = defaClient.login();
            LoginCredentials loginCredentials = new LoginCredentials();
            loginCredentials.client = defaClient;
            loginResponse.getCode();
            loginResponse.getMessage();
            loginCredentials.roles = loginResponse.getRoles();
            successResult = loginCredentials;

            taskResponse.success = true;
        } catch (HttpStatusException e) {
            // Example: a 401 gives the wrong-credentials text, while a 500 gives the generic text
            // followed by " (500)".
            if (e.getHttpStatusCode() == 401) { // Unauthorized username or password wrong.
                taskResponse.errorMessage = app.getString(R.string.wrong_username_or_password);
            } else {
                taskResponse.errorMessage = app.getString(R.string.unknown_error) + " (" + e.getHttpStatusCode() + ")";
            }
        } catch (ClientException e) {
            taskResponse.errorMessage = e.getMessage();
        } catch (ErrorResponseException e) {
            taskResponse.errorMessage = e.getErrorResponse().getMessage();
        } catch (Exception e) {
            taskResponse.errorMessage = app.getString(R.string.unknown_error) + " (" + e + ")";
        }

        return taskResponse;
    }

    /**
     * An inner, non-static class, so each instance holds a reference to its enclosing LoginTask.
     */
    public class LoginCredentials {
        public AuthenticationClient client;
        public List<RoleAuthority> roles;
    }
}
