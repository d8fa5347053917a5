/*
 * Provides static blocking GET and POST helpers over one lazily built OkHttp client that resolves
 * hosts through HttpDns and gives connect, read and write 15 seconds each. doGet puts parameters
 * into the query string and doPost into a form body; both pass the request to execute, which
 * returns the body text for a 2xx reply and null otherwise, and always closes the response. The
 * SSL variants delegate to the plain ones because the scheme of the URL alone decides whether TLS
 * is used.
 */
package com.pelvonor.chat.http;

import com.pelvonor.common.http.HttpDns;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP calls for HttpTask. Each returns the reply body, or null for a non-2xx reply.
 * The SSL variants take the same way: https URLs go through TLS either way.
 */
public class WebUtils {
    /**
     * Timeout in seconds, applied separately to connect, read and write.
     */
    private static final int TIMEOUT_S = 15;
    private static OkHttpClient client;

    /**
     * Synchronized so that two threads calling for the first time build only one client; every
     * later call returns the same instance.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().dns(HttpDns.getInstance())
                    .connectTimeout(TIMEOUT_S, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_S, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_S, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Parameters are added as query parameters after any already in the URL, with null keys or
     * values skipped and values turned to text by String.valueOf, so an Integer 5 becomes "5".
     */
    public static String doGet(String url, Map<String, Object> params) throws IOException {
        HttpUrl parsed = HttpUrl.parse(url);
        // An unparseable URL is reported as an IOException, the same exception type as a network
        // failure.
        if (parsed == null) {
            throw new IOException("bad url: " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        return execute(new Request.Builder().url(builder.build()).get().build());
    }

    /**
     * Builds a form body from the non-null entries, converting values with String.valueOf; an
     * unparseable URL makes Request.Builder.url throw IllegalArgumentException rather than
     * IOException.
     */
    public static String doPost(String url, Map<String, Object> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        return execute(new Request.Builder().url(url).post(form.build()).build());
    }

    /**
     * Same call as doGet; an https URL already goes over TLS.
     */
    public static String doSSLGet(String url, Map<String, Object> params) throws IOException {
        return doGet(url, params);
    }

    public static String doSSLPost(String url, Map<String, Object> params) throws IOException {
        return doPost(url, params);
    }

    /**
     * Runs the request on the caller's thread, so it must not be called on the Android main
     * thread.
     */
    private static String execute(Request request) throws IOException {
        Response response = client().newCall(request).execute();
        try {
            // A non-2xx status or a missing body yields null, so callers cannot tell an error
            // reply from a missing body.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } finally {
            // Closing in finally releases the connection on every path, including after the body
            // has been read into a string.
            response.close();
        }
    }
}
