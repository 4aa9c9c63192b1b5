/*
 * Sends blocking HTTP GET and POST requests through the Apache HttpClient on Android and returns
 * the response body as a UTF-8 string. Each request method builds a fresh client with
 * getHttpClient, raises its timeouts, executes one request and reads the body only on status 200.
 * Failures differ by method: the form POST turns every exception into null, the GET throws a
 * RuntimeException on any non-200 status, and the byte POST returns null on non-200 but lets I/O
 * exceptions reach the caller.
 */
package com.zenlanor.privacysecurity.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 网络请求类
 * 
 */
public class MoboHttpClient {

    /**
     * One charset serves form encoding, query encoding, the request content charset and response
     * decoding.
     */
    private static final String CHARSET = "UTF-8";

    private static final boolean DEG = false;

    private static final String TAG = "MoboHttpClient";

    /**
     * Each timeout is 20 seconds in milliseconds, and the byte POST doubles each to 40 seconds.
     */
    private final int SOCKET_TIMEOUT = 20 * 1000;

    private final int CONNECTION_TIMEOUT = 20 * 1000;

    private final int CONNECTION_MANAGER_TIMEOUT = 20 * 1000;

    private static MoboHttpClient moboHttpClient;

    /**
     * Creates the shared instance on the first call and returns the same object after that.
     */
    public static MoboHttpClient getInstance() {
        if (moboHttpClient == null) {
            moboHttpClient = new MoboHttpClient();
        }
        return moboHttpClient;
    }

    /**
     * A new client and connection manager are built on every call. Its 5-second socket and
     * connect timeouts are overridden by the request methods. Expect-continue makes a POST send
     * its headers first and wait for a 100 Continue before sending the body.
     */
    public HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, CHARSET);
        HttpProtocolParams.setUseExpectContinue(params, true);
        ConnManagerParams.setTimeout(params, 5000L);
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);

        // URLs that give no port use 80 for http and 443 for https; a URL with any other scheme
        // has no registered socket factory.
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        HttpClient httpClient = new DefaultHttpClient(conMgr, params);

        return httpClient;
    }

    public String executePostHttp(String url) throws ClientProtocolException, IOException {
        // Passing null params means no entity is attached, so the POST goes out with an empty
        // body.
        return executePostHttp(url, null);
    }

    public String executePostHttp(String url, Map<String, String> params)
            throws ClientProtocolException, IOException {
        // formparams stays null for a null or empty map, which both skips the entity and keeps the
        // finally step from touching a list.
        List<NameValuePair> formparams = null;
        try {
            if (params != null && !params.isEmpty()) {
                formparams = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }

            HttpPost request = new HttpPost(url);
            if (formparams != null) {
                // Encodes the pairs as an urlencoded form in map iteration order; for example
                // {a=1, b=x y} becomes the body a=1&b=x+y.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, CHARSET);
                request.setEntity(entity);
            }
            HttpClient client = getHttpClient();
            // The first two keys are the parameter names behind HttpConnectionParams, so they
            // replace the 5-second defaults. No HttpClient class reads the third key
            // (ConnManagerParams uses "http.conn-manager.timeout"), so it changes nothing.
            client.getParams().setParameter("http.socket.timeout", SOCKET_TIMEOUT);
            client.getParams().setParameter("http.connection.timeout", CONNECTION_TIMEOUT);
            client.getParams().setParameter("http.connection-manager.timeout", CONNECTION_MANAGER_TIMEOUT);
            HttpResponse response = client.execute(request);

            int code = response.getStatusLine().getStatusCode();
            // Any other status, including other 2xx codes such as 204, gives null, and so does a
            // 200 with no entity.
            if (code == HttpStatus.SC_OK) {
                HttpEntity resEntity = response.getEntity();
                return (resEntity == null) ? null : EntityUtils.toString(resEntity, CHARSET);
            }
            return null;
        } catch (Exception e) {
            // Every exception, IOException from execute included, is printed and turned into a
            // null return, so the declared checked exceptions never reach the caller.
            e.printStackTrace();
        } finally {
            if (formparams != null) {
                formparams.clear();
            }
        }
        return null;
    }

    public String executeGetHttp(String url) throws ClientProtocolException, IOException {
        // With null params the URL is requested exactly as given.
        return executeGetHttp(url, null);
    }

    public String executeGetHttp(String url, Map<String, String> params)
            throws ClientProtocolException, IOException {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.setLength(0);
            sb.append(url);
            String paramsAfter = null;
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                // Percent-encodes the pairs in UTF-8; for example the path /clientUpdate.htm with
                // {v=2, n=a b} becomes /clientUpdate.htm?v=2&n=a+b, depending on map order.
                paramsAfter = URLEncodedUtils.format(formparams, CHARSET);
            }
            // Since a question mark is always added before the query, the url argument must not
            // already contain a query string.
            if (!TextUtils.isEmpty(paramsAfter)) {
                sb.append("?").append(paramsAfter);
            }

            HttpGet httpGet = new HttpGet(sb.toString());
            HttpClient client = getHttpClient();
            client.getParams().setParameter("http.socket.timeout", SOCKET_TIMEOUT);
            client.getParams().setParameter("http.connection.timeout", CONNECTION_TIMEOUT);
            client.getParams().setParameter("http.connection-manager.timeout", CONNECTION_MANAGER_TIMEOUT);
            HttpResponse response = client.execute(httpGet);

            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                HttpEntity resEntity = response.getEntity();
                return (resEntity == null) ? null : EntityUtils.toString(resEntity, CHARSET);
            } else {
                // Any non-200 status ends here with this same message, a 404 included, while
                // IOExceptions from execute propagate unchanged because there is no catch.
                throw new RuntimeException("connect time out");
            }
        } finally {
            if (formparams != null) {
                formparams.clear();
            }
        }
    }

    /**
     * The map goes into the query string, exactly as in the GET, while data becomes the raw
     * request body, and no content type is set for it.
     */
    public String executePostHttp(String url, Map<String, String> params, byte[] data)
            throws ClientProtocolException, IOException {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        try {
            StringBuilder sb = new StringBuilder();
            sb.setLength(0);
            sb.append(url);
            String paramsAfter = null;

            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                paramsAfter = URLEncodedUtils.format(formparams, CHARSET);
            }

            if (!TextUtils.isEmpty(paramsAfter)) {
                sb.append("?").append(paramsAfter);
            }

            HttpPost request = new HttpPost(sb.toString());
            // A null data array sends the POST with no body.
            if (data != null) {
                request.setEntity(new ByteArrayEntity(data));
            }

            HttpClient client = getHttpClient();
            // Doubled values give 20 * 1000 * 2 = 40000 ms for the socket and connect timeouts.
            client.getParams().setParameter("http.socket.timeout", SOCKET_TIMEOUT * 2);
            client.getParams().setParameter("http.connection.timeout", CONNECTION_TIMEOUT * 2);
            client.getParams().setParameter("http.connection-manager.timeout",
                    CONNECTION_MANAGER_TIMEOUT * 2);
            HttpResponse response = client.execute(request);

            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                HttpEntity resEntity = response.getEntity();
                return (resEntity == null) ? null : EntityUtils.toString(resEntity, CHARSET);
            } else {
                // Non-200 gives null here, while exceptions from execute or from reading the body
                // reach the caller.
                return null;
            }
        } finally {
            if (formparams != null) {
                formparams.clear();
            }
        }
    }
}
