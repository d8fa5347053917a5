/*
 * Sends a Volley POST whose form parameters come from the map given at construction and turns the
 * reply body into an org.json JSONObject. Volley calls getParams to build the form body, parses
 * the reply on its worker thread, then hands the object to the listener on the delivery thread.
 */
package com.pelvonor.chat.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.Map;

/**
 * POST request with form parameters whose reply is a JSON object.
 */
public class NormalPostRequest extends Request<JSONObject> {
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public NormalPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    /**
     * Volley encodes this map into the form body; a null or empty map gives no body at all.
     */
    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded with the header charset, or UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The reply must be a JSON object: a JSON array or plain text makes the JSONObject
            // constructor throw, which becomes a ParseError below.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With no listener the parsed reply is discarded.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
