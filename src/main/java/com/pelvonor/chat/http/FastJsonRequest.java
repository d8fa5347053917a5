/*
 * Runs a Volley GET whose body is decoded with the charset named in the response headers, falling
 * back to UTF-8, and mapped by fastjson onto clazz. Parsing happens on Volley's worker thread in
 * parseNetworkResponse, which also saves the headers in a field; deliverResponse then runs on the
 * delivery thread and hands the bean and those saved headers to the listener together.
 */
package com.pelvonor.chat.http;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * GET request whose JSON reply is parsed with fastjson into clazz. The listener gets the bean and
 * the response headers.
 */
public class FastJsonRequest<T> extends Request<T> {
    private final Class<T> clazz;
    private final HttpListenerWithHeaders<T> listener;
    /**
     * Written in parseNetworkResponse and read later in deliverResponse, so it carries the headers
     * of the most recent parse from one step to the next.
     */
    private Map<String, String> responseHeaders;

    public FastJsonRequest(String url, Class<T> clazz, HttpListenerWithHeaders<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; without one the text is decoded as
            // UTF-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            responseHeaders = response.headers;
            // Cache headers are passed through so Volley's cache treats the reply like any other;
            // a body that fastjson cannot map onto clazz throws and falls into the catch blocks
            // below.
            return Response.success(JSON.parseObject(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener means the parsed bean is dropped without error.
        if (listener != null) {
            listener.onResponse(response, responseHeaders);
        }
    }
}
