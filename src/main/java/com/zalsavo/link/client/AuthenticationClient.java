/*
 * Adds a login session to the basic HTTP client: it posts credentials to the login endpoint and
 * relies on the shared cookie store to keep the authentication cookie the server sets. It checks
 * for that cookie before every delete, get, post or put. Those four verbs also turn an HTTP 403
 * into SessionExpiredException, so callers see both cases the same way. Login and logout call the
 * superclass post directly, which skips the session check that would otherwise block them. A Gson
 * instance with custom deserializers turns login and error bodies into LoginResponse and
 * ErrorResponse objects.
 */
package com.zalsavo.link.client;

import com.zalsavo.link.enums.RoleAuthority;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.SessionExpiredException;
import com.zalsavo.link.helpers.GsonHelper;
import com.zalsavo.link.model.ErrorResponse;
import com.zalsavo.link.model.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationClient extends BasicClient {

    public static final Logger LOGGER = Logger.getLogger(AuthenticationClient.class.getName());
    /**
     * Sent as the clientType field of every login body built by createLoginCredentials.
     */
    public static final String clientType = "defalink_android";

    public final String loginPart = "/LoginService.svc/login";
    public final String logoutPart = "/LoginService.svc/logout";

    /**
     * Set once in the constructor from appVersion with any trailing revision suffix removed, and
     * used only as the clientVer of the login body.
     */
    public String clientVersion = null;

    /**
     * Kept in plain fields so internalLogin can send them again whenever a new session is needed.
     */
    public String username;
    public String password;

    public final Gson gson;

    public AuthenticationClient(String baseURL, String appVersion, String username, String password) throws ClientException {
        // The user agent keeps the full appVersion, while the login body built below gets the
        // shortened form.
        super(baseURL, createUserAgentString(appVersion));

        this.username = username;
        this.password = password;
        this.clientVersion = createLoginClientVersionString(appVersion);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates in response bodies must match this pattern, with no time zone and no fractional
        // seconds.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gsonBuilder.registerTypeAdapter(LoginResponse.class, new LoginResponseDeserializer());
        gsonBuilder.registerTypeAdapter(ErrorResponse.class, new ErrorResponseDeserializer());

        gson = gsonBuilder.create();
    }


    /**
     * Removes a trailing 'r' followed by digits, so "abcr12" becomes "abc"; a string without such
     * a suffix comes back unchanged.
     */
    public static String createLoginClientVersionString(String androidVersion) {
        return androidVersion.replaceAll("(.*)r[0-9]+$", "$1");
    }

    /**
     * JSON and encoding failures while building the body are rethrown as ClientException.
     */
    public static StringEntity createLoginCredentials(final String androidVersion, final String username, final String password) throws ClientException {
        JSONObject jsonObject = new JSONObject();
        StringEntity result = null;
        try {
            jsonObject.put("clientVer", androidVersion);
            jsonObject.put("clientType", clientType);
            jsonObject.put("password", password);
            jsonObject.put("username", username);
            result = new StringEntity(jsonObject.toString(), "UTF8");
        } catch (JSONException e) {
            throw new ClientException(e);
        } catch (UnsupportedEncodingException e) {
            throw new ClientException(e);
        }
        return result;
    }

    public static String createUserAgentString(String androidVersion) {
        return "DEFALink-Android/" + androidVersion;
    }

    /**
     * Throws when no authentication cookie is present; a subclass can override this to log in
     * again instead.
     */
    public void assertValidLogin() throws ClientException {
        if (!hasValidSession())
            throw new SessionExpiredException();
    }

    /**
     * Drops every cookie, including the authentication one, so the next guarded request fails the
     * session check.
     */
    public void clearCookies() {
        mCookieStore.clear();
    }

    public void clearExpiredCookies() {
        // Removes cookies whose expiry is before now, so an expired session cookie no longer
        // counts as a login.
        if (mCookieStore != null) {
            mCookieStore.clearExpired(new Date());
        }
    }

    @Override
    public HttpResponse delete(String partialURL) throws ClientException {
        // The check runs before sending, so a request without a session never reaches the server.
        assertValidLogin();
        try {
            return super.delete(partialURL);
        } catch (HttpStatusException e) {
            // The server's 403 is reported as an expired session rather than as a plain status
            // error.
            if (e.getHttpStatusCode() == HttpURLConnection.HTTP_FORBIDDEN)
                throw new SessionExpiredException();
            throw e;
        }
    }

    @Override
    public HttpResponse get(String partialURL) throws ClientException {
        assertValidLogin();
        try {
            return super.get(partialURL);
        } catch (HttpStatusException e) {
            if (e.getHttpStatusCode() == HttpURLConnection.HTTP_FORBIDDEN)
                throw new SessionExpiredException();
            throw e;
        }

    }

    /**
     * Returns true only if the store still holds a cookie named .ASPXAUTH after expired ones are
     * removed. That cookie arrives through the HTTP context shared with BasicClient when a login
     * response sets it.
     */
    public boolean hasValidSession() {
        clearExpiredCookies();
        List<org.apache.http.cookie.Cookie> cookieList = mCookieStore.getCookies();
        if (!cookieList.isEmpty()) {
            for (org.apache.http.cookie.Cookie cookie : cookieList) {
                if (cookie.getName().equals(".ASPXAUTH"))
                    return true;
            }
        }
        return false;
    }

    public HttpResponse internalLogin() throws ClientException {
        // Goes to super.post so this class's post, whose session check would fail before any
        // login, is bypassed. AutomaticReauthenticationClient relies on this to log in from inside
        // assertValidLogin without recursing.
        return super.post(loginPart, createLoginCredentials(clientVersion, username, password));
    }

    public HttpResponse internalLogout() throws ClientException {
        // Posts with no body, also through super.post, so no session is required.
        return super.post(logoutPart, null);
    }

    public LoginResponse login() throws ClientException, ErrorResponseException {

        HttpResponse response = internalLogin();
        // BasicClient returns a non-200 response only for a 400 with a non-empty body, so this
        // branch turns that body into ErrorResponseException. Other failure statuses arrive as
        // HttpStatusException from the call above.
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            if (response.getResponseString() != null) {
                ErrorResponse error = gson.fromJson(response.getResponseString(), ErrorResponse.class);
                throw new ErrorResponseException(error);
            }
            throw new HttpStatusException(response.getStatusCode());

        }

        // Returns null when the 200 response carries no body string.
        return response.getResponseString() != null ? gson.fromJson(response.getResponseString(), LoginResponse.class) : null;
    }

    public void logout() throws ClientException {

        internalLogout();
    }

    @Override
    public HttpResponse post(String partialURL, StringEntity entity) throws ClientException {
        // login and logout call super.post directly, so this guard never applies to them.
        assertValidLogin();
        try {
            return super.post(partialURL, entity);
        } catch (HttpStatusException e) {
            if (e.getHttpStatusCode() == HttpURLConnection.HTTP_FORBIDDEN)
                throw new SessionExpiredException();
            throw e;
        }
    }

    @Override
    public HttpResponse put(String partialURL, StringEntity entity) throws ClientException {
        assertValidLogin();
        try {
            return super.put(partialURL, entity);
        } catch (HttpStatusException e) {
            if (e.getHttpStatusCode() == HttpURLConnection.HTTP_FORBIDDEN)
                throw new SessionExpiredException();
            throw e;
        }
    }

    /**
     * Maps the login JSON by hand: code and roles hold integer ordinals into ResponseCode and
     * RoleAuthority, while msg, timestamp and result are read through GsonHelper.
     */
    public class LoginResponseDeserializer implements JsonDeserializer<LoginResponse> {
        private LoginResponseDeserializer() {
        }

        @Override
        public LoginResponse deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {
            JsonObject loginResponse = (JsonObject) json;

            // Stays None when the body has no code field.
            LoginResponse.ResponseCode responseCode = LoginResponse.ResponseCode.None;

            if (loginResponse.get("code") != null) {
                int index = loginResponse.get("code").getAsInt();
                // The code value is used as an ordinal, so 0 selects the first ResponseCode
                // constant.
                responseCode = LoginResponse.ResponseCode.values()[index];
            }

            String msg = GsonHelper.getAsString(loginResponse, "msg");
            Date timestamp = GsonHelper.getAsDateWhenIsoString(loginResponse, "timestamp");
            String session = GsonHelper.getAsString(loginResponse, "result");

            List<RoleAuthority> roleAuthorities = new ArrayList<RoleAuthority>();
            RoleAuthority[] authorities = RoleAuthority.values();
            // A missing roles field leaves the list empty rather than null.
            JsonArray rolesArray = (JsonArray) loginResponse.get("roles");
            if (rolesArray != null) {
                // For roles [2, -1] and at least three RoleAuthority constants, only the third
                // constant is added.
                for (int i = 0; i < rolesArray.size(); i++) {
                    int index = rolesArray.get(i).getAsInt();
                    if ((index < authorities.length) && (index >= 0))    // ids outside the known roles are ignored
                        roleAuthorities.add(authorities[index]);
                }
            }

            return new LoginResponse(responseCode, msg, timestamp, roleAuthorities, session);
        }
    }

}
