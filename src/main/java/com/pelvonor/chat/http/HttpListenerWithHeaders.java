package com.pelvonor.chat.http;

import java.util.Map;

/**
 * Response callback that also gets the HTTP response headers.
 */
public interface HttpListenerWithHeaders<T> {
    void onResponse(T response, Map<String, String> headers);
}
