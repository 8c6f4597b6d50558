/*
 * Wraps an Apache HttpClient that sends JSON requests to paths under a fixed base URL and returns
 * the status, body and content type as HttpResponse. Each verb checks the URL, sets the Accept,
 * Content-Type and User-Agent headers, and runs the request through execute. execute retries once
 * on a dropped response and turns any status other than 200, or 400 with a body, into
 * HttpStatusException. All requests share one HTTP context, whose cookie store keeps cookies
 * between calls. A counter guarded by a lock tracks requests in flight for isLoading.
 */
package com.zalsavo.link.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class BasicClient implements IBasicClient {

    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout.
     */
    public final int TIMEOUT = 40000;
    public DefaultHttpClient http;
    public String accept = "application/json";
    public String type = "application/json";
    public String userAgent = null;
    public String baseUrl = null;
    /**
     * Each verb increments this when it starts and decrements it in a finally block, so the count
     * drops back even when the request throws. It is read and written only while holding
     * runningRequestsLock.
     */
    public int runningRequests = 0;
    public final Object runningRequestsLock = new Object();

    public CookieStore mCookieStore;
    public BasicHttpContext mHttpContext;

    /**
     * Copied into the new cookie store each time initializeClient runs; during the constructor's
     * own call to initializeClient it is still null.
     */
    public List<Cookie> persistentCookies;


    public BasicClient(String baseUrl, String userAgent) throws ClientException {
        this.baseUrl = baseUrl;
        this.userAgent = userAgent;
        // Sets up http, mHttpContext and mCookieStore, which every request and every subclass
        // session check depend on.
        initializeClient();
    }

    private void changeRunningRequests(int delta) {
        synchronized (runningRequestsLock) {
            runningRequests += delta;
        }
    }

    private HttpResponse execute(HttpRequestBase request) throws ClientException {
        try {
            if (request == null) {
                throw new ClientException("Request was null");
            } else {
                // Rebuilds the client if http was cleared, which also replaces the context and the
                // cookie store.
                if (http == null)
                    initializeClient();

                if (mHttpContext == null) {
                    throw new ClientException("Request and/or httpContext is not set for BasicClient");
                }

                org.apache.http.HttpResponse response = httpExecuteWithRetry(request);
                return extractResponse(response);
            }
        } catch (IOException ioe) {
            throw new ClientException(ioe);
        } finally {
            // Aborting ensures the connection used by the request is released, also when reading
            // or parsing the response threw.
            if (request != null)
                request.abort();
        }
    }

    /**
     * Accepts 200 with any body, and 400 only with a non-empty body, returning the status, the
     * body and the Content-Type value, or null when that header is absent. A 400 with an empty
     * body, or any other status such as 404, throws HttpStatusException carrying that code.
     */
    private HttpResponse extractResponse(final org.apache.http.HttpResponse httpResponse) throws ClientException {
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        Header contentType = httpResponse.getFirstHeader("Content-Type");

        try {
            if ((statusCode == HttpURLConnection.HTTP_OK) || (statusCode == 400)) {
                // UTF-8 is only the fallback charset, used when the response entity declares none.
                String body = EntityUtils.toString(httpResponse.getEntity(), "UTF8");
                if ((body != null) && (!body.equals("")))
                    return new HttpResponse(statusCode, body, contentType != null ? contentType.getValue() : null);
                if (statusCode == HttpURLConnection.HTTP_OK)
                    return new HttpResponse(statusCode, body, contentType != null ? contentType.getValue() : null);
            }
            throw new HttpStatusException(statusCode);

        } catch (ParseException pe) {
            throw new ClientException(pe);
        } catch (IOException ioe) {
            throw new ClientException(ioe);
        }
    }

    /* (non-Javadoc)
     * @see com.zalsavo.link.client.IBasicClient#delete(java.lang.String)
     */
    @Override
    public HttpResponse delete(String partialURL) throws ClientException {
        // The request counts as in flight before validation, so isLoading reflects it; the finally
        // block undoes the count whatever happens.
        changeRunningRequests(1);
        try {
            HttpDelete req = null;
            // The URL is plain concatenation of baseUrl and partialURL, so partialURL must supply
            // its own leading separator.
            if (isValidURL(partialURL)) {
                req = new HttpDelete(this.baseUrl + partialURL);

                setupRequest(req);
            }

            return execute(req);

        } finally {
            changeRunningRequests(-1);
        }
    }

    /* (non-Javadoc)
     * @see com.zalsavo.link.client.IBasicClient#get(java.lang.String)
     */
    @Override
    public HttpResponse get(String partialURL) throws ClientException {
        changeRunningRequests(1);
        try {
            HttpGet req = null;
            if (isValidURL(partialURL)) {
                req = new HttpGet(this.baseUrl + partialURL);

                setupRequest(req);
            }

            return execute(req);

        } finally {
            changeRunningRequests(-1);
        }
    }

    public CookieStore getCookieStore() {
        return mCookieStore;
    }

    /* (non-Javadoc)
     * @see com.zalsavo.link.client.IBasicClient#isLoading()
     */
    @Override
    public boolean isLoading() {
        synchronized (runningRequestsLock) {
            return (runningRequests > 0);
        }
    }

    /* (non-Javadoc)
     * @see com.zalsavo.link.client.IBasicClient#post(java.lang.String, org.apache.http.entity.StringEntity)
     */
    @Override
    public HttpResponse post(String partialURL, StringEntity entity) throws ClientException {
        changeRunningRequests(1);
        try {
            HttpPost req = null;
            if (isValidURL(partialURL)) {
                req = new HttpPost(this.baseUrl + partialURL);

                setupRequest(req);
                // The entity may be null, as logout passes it, which gives a POST with no body.
                req.setEntity(entity);
            }

            return execute(req);

        } finally {
            changeRunningRequests(-1);
        }
    }

    /* (non-Javadoc)
     * @see com.zalsavo.link.client.IBasicClient#put(java.lang.String, org.apache.http.entity.StringEntity)
     */
    @Override
    public HttpResponse put(String partialURL, StringEntity entity) throws ClientException {
        changeRunningRequests(1);
        try {
            HttpPut req = null;
            if (isValidURL(partialURL)) {
                req = new HttpPut(this.baseUrl + partialURL);

                setupRequest(req);
                req.setEntity(entity);
            }

            return execute(req);

        } finally {
            changeRunningRequests(-1);
        }
    }

    /**
     * Adds an Accept-Language value built from the default locale, so language en and country US
     * give en-us, then runs the request in the shared context. A NoHttpResponseException triggers
     * exactly one more attempt with the same request and header, and any failure of that attempt
     * propagates.
     */
    private org.apache.http.HttpResponse httpExecuteWithRetry(HttpRequestBase req) throws IOException {
        try {
            Locale loc = Locale.getDefault();
            req.addHeader("Accept-Language", String.format("%s-%s", loc.getLanguage(), loc.getCountry().toLowerCase()));
            return http.execute(req, mHttpContext);
        } catch (NoHttpResponseException nre) {
            return http.execute(req, mHttpContext);
        }
    }

    /**
     * Builds an HTTP/1.1 client with UTF-8 content, plain sockets on port 80 and SSL on 443, and a
     * thread-safe connection manager. It also creates a fresh context holding a new cookie store.
     */
    private void initializeClient() throws ClientException {
        setupHTTPClientDebugging();
        try {
            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            ThreadSafeClientConnManager tcm = new ThreadSafeClientConnManager(params, registry);
            // The timeouts go on the same params object that is passed to DefaultHttpClient below,
            // so setting them after the manager is built still reaches the client.
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);

            mHttpContext = new BasicHttpContext();

            if (persistentCookies != null) {
                mCookieStore = new BasicCookieStore();
                for (Cookie cookie : persistentCookies) {
                    mCookieStore.addCookie(cookie);
                }
            } else
                mCookieStore = new BasicCookieStore();

            // Binding the store to the context lets cookies from one response, such as a login, go
            // out with later requests.
            mHttpContext.setAttribute(ClientContext.COOKIE_STORE, mCookieStore);

            http = new DefaultHttpClient(tcm, params);
        } catch (Exception e) {
            // A plain default client is kept so that http is not null after a failed setup;
            // execute still refuses to run if the context was never created.
            http = new DefaultHttpClient();
            throw new ClientException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.zalsavo.link.client.IBasicClient#shutdown()
     */
    @Override
    public void shutdown() {
        // Shuts down the connection manager, closing its pooled connections.
        http.getConnectionManager().shutdown();
    }

    /**
     * Returns true or throws: the joined string must parse as a URL and convert to a URI, and any
     * failure is wrapped in ClientException.
     */
    private boolean isValidURL(String editText) throws ClientException {
        try {
            URL url = new URL(baseUrl + editText);
            url.toURI();
            return true;
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

    /**
     * Raises the java.util.logging levels of the Apache HTTP loggers to FINEST, covering
     * connection, wire and header output.
     */
    private void setupHTTPClientDebugging() {
        Logger.getLogger("org.apache.http.impl").setLevel(Level.FINEST);
        Logger.getLogger("org.apache.http.wire").setLevel(Level.FINEST);
        Logger.getLogger("org.apache.http.headers").setLevel(Level.FINEST);
    }

    /**
     * Content-Type is set to the JSON type on every request, GET and DELETE included.
     */
    private void setupRequest(HttpRequestBase req) throws ClientException {
        req.setHeader("Accept", this.accept);
        req.setHeader("Content-Type", this.type);
        req.setHeader("User-Agent", this.userAgent);
    }
}
