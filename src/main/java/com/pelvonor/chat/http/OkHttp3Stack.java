/*
 * Carries Volley requests over OkHttp, resolving hosts through HttpDns. For each request it
 * derives a client with that request's timeout, copies Volley's headers, maps the Volley method
 * and body onto an OkHttp request, runs it blocking and wraps the status, headers and body stream
 * into Volley's HttpResponse. doSSLPost uses the same HttpDns client for blocking form POSTs
 * outside the Volley queue.
 */
package com.pelvonor.chat.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.pelvonor.common.http.HttpDns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley transport over OkHttp. Hosts are resolved through HttpDns; each request's own timeout
 * applies.
 */
public class OkHttp3Stack extends BaseHttpStack {
    private final Context context;
    private final OkHttpClient client;

    public OkHttp3Stack(Context context, OkHttpClient client) {
        this.context = context;
        // The supplied client is rebuilt with HttpDns as its resolver; all later calls go through
        // this copy, never through the original.
        this.client = client.newBuilder().dns(HttpDns.getInstance()).build();
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // Volley's timeout is applied to connect, read and write alike; with Volley's default
        // retry policy this is 2500 ms for each phase.
        int timeoutMs = request.getTimeoutMs();
        // newBuilder shares the base client's connection pool and dispatcher, so building a client
        // per call does not open separate pools.
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Request headers are added first, then Volley's additional headers; addHeader appends, so
        // a name present in both is sent twice.
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
            builder.addHeader(e.getKey(), e.getValue());
        }
        if (additionalHeaders != null) {
            for (Map.Entry<String, String> e : additionalHeaders.entrySet()) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        setMethod(builder, request);

        // Blocks the calling Volley network thread until the response headers arrive or the
        // timeout expires.
        Response response = callClient.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        // Headers are copied by index so repeated names stay separate entries rather than being
        // merged.
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody body = response.body();
        // Without a body only the status and headers are returned.
        if (body == null) {
            return new HttpResponse(response.code(), headers);
        }
        // contentLength is -1 when the length is unknown and is passed on as is; the open stream
        // is handed to Volley to read, so the response is not closed here.
        return new HttpResponse(response.code(), headers, (int) body.contentLength(), body.byteStream());
    }

    private static void setMethod(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // This legacy method becomes a POST only when the request has a body; otherwise the
            // builder keeps its default GET.
            case Request.Method.DEPRECATED_GET_OR_POST: {
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), postBody));
                }
                break;
            }
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                // DELETE, POST, PUT and PATCH go through createBody, so a missing Volley body
                // still yields an OkHttp body.
                builder.delete(createBody(request));
                break;
            case Request.Method.POST:
                builder.post(createBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent by name with no body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createBody(request));
                break;
            default:
                // Any method int outside Volley's constants stops the request with an
                // IllegalStateException.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Builds the OkHttp body from Volley's body bytes and content type, using an empty byte array
     * when Volley has none.
     */
    private static RequestBody createBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            // OkHttp rejects a POST, PUT or PATCH without a body, so a request with no params is
            // sent as a zero-length body instead.
            body = new byte[0];
        }
        // The media type is Volley's body content type, for example the form-encoded type with the
        // request's params encoding.
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }

    /**
     * Blocking form POST outside Volley (call it off the main thread).
     */
    public Response doSSLPost(String url, Map<String, String> params) throws IOException {
        // Entries whose key or value is null are skipped, so a null or empty map sends an empty
        // form.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(form.build()).build();
        // Uses the HttpDns client with the base client's own timeouts, not a per-request timeout;
        // the returned Response is open and must be closed by the caller.
        return client.newCall(request).execute();
    }
}
