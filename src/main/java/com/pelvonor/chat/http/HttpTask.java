/*
 * An AsyncTask that sends one HTTP request off the main thread through WebUtils and then runs one
 * of two caller-supplied Runnables on the main thread. The is_ssl and is_post flags choose among
 * four WebUtils calls. The caller passes the success Runnable as the first argument to execute
 * and, optionally, an error Runnable as the second. A null or empty response, including one caused
 * by an exception, runs the error Runnable; any other response is stored in the public result
 * field and the success Runnable runs.
 */
package com.pelvonor.chat.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpTask extends AsyncTask<Runnable, Void, String> {
    /**
     * Set in onPostExecute before either Runnable runs, so the callbacks read the response body
     * from this field.
     */
    public String result = null;
    private Context context;
    private String url;
    private Runnable nomalRunnable, errorRunnable;
    private boolean is_ssl = false, is_post = false;
    private Map<String, Object> params;

    public HttpTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public HttpTask(Context context, String url, Map<String, Object> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    /**
     * The String map is copied into a new HashMap to match the Map<String, Object> field, so later
     * changes to the caller's map do not reach this request.
     */
    public HttpTask(Context context, String url, HashMap<String, String> params) {
        this.context = context;
        this.url = url;
        this.params = new HashMap<>(params);
    }

    public HttpTask(Context context, String url, HashMap<String, String> params, boolean is_ssl) {
        this.context = context;
        this.url = url;
        this.params = new HashMap<>(params);
        this.is_ssl = is_ssl;
    }

    public HttpTask(Context context, String url, HashMap<String, String> params, boolean is_ssl, boolean is_post) {
        this.context = context;
        this.url = url;
        this.params = new HashMap<>(params);
        this.is_ssl = is_ssl;
        this.is_post = is_post;
    }

    /**
     * Leaves context and params null and both flags false, so the request is a plain GET with no
     * parameters.
     */
    public HttpTask(String url) {
        this.url = url;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Subclasses that return true here must pass an Activity as context, because context is
        // cast to Activity.
        if (isShowProgressDialog()) {
            if (!((Activity) context).isFinishing()) {
                getWaitMessage();
            }
        }
    }

    protected String getWaitMessage() {
        return null;
    }

    protected boolean isShowProgressDialog() {
        return false;
    }

    @Override
    protected String doInBackground(Runnable... params) {
        String result = null;
        this.nomalRunnable = params[0];
        try {
            // An empty URL leaves result null, which leads to the error Runnable.
            if (!TextUtils.isEmpty(url)) {
                // Four paths: for example, is_ssl true and is_post false call doSSLGet, while both
                // flags false call doGet.
                if (is_ssl) {
                    if (is_post) {
                        result = WebUtils.doSSLPost(url, this.params);
                    } else {
                        result = WebUtils.doSSLGet(url, this.params);
                    }
                } else {
                    if (is_post) {
                        result = WebUtils.doPost(url, this.params);
                    } else {
                        result = WebUtils.doGet(url, this.params);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Kept in finally so the error Runnable is recorded even when the request throws.
            if (params.length > 1)
                errorRunnable = params[1];
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        this.result = result;
        isCancelled();
        // TextUtils.isEmpty treats both null and "" as failure.
        if (TextUtils.isEmpty(result)) {
            try {
                // Exceptions thrown by either callback are caught and printed, so a failing
                // callback does not propagate out of onPostExecute.
                if (errorRunnable != null)
                    errorRunnable.run();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                if (nomalRunnable != null)
                    nomalRunnable.run();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
