/*
 * Logs in again on demand: when the authentication cookie is missing or expired, the session check
 * posts the stored credentials first. It reports an expired session only if that login does not
 * return HTTP 200.
 */
package com.zalsavo.link.client;

import com.zalsavo.link.exception.SessionExpiredException;

import java.net.HttpURLConnection;

public class AutomaticReauthenticationClient extends AuthenticationClient {
    public AutomaticReauthenticationClient(String baseURL, String appVersion, String username, String password) throws ClientException {
        super(baseURL, appVersion, username, password);
    }

    @Override
    public void assertValidLogin() throws ClientException {

        if (!hasValidSession())
            if (internalLogin().getStatusCode() != HttpURLConnection.HTTP_OK)
                throw new SessionExpiredException();
    }
}
