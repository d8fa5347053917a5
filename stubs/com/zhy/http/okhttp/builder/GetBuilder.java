// Stand-in for okhttputils (com.zhy.http.okhttp), not served: builds a GET request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

/**
 * Unlike okhttputils' GetBuilder, this one takes no params, headers or tag.
 */
public class GetBuilder {
    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        return new RequestCall(new Request.Builder().url(url).get().build(), 0);
    }
}
