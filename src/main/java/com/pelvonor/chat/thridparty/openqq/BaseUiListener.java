/*
 * Base QQ SDK listener that filters out empty answers and logs errors and cancellations.
 * Subclasses override doComplete to handle a real answer.
 */
package com.pelvonor.chat.thridparty.openqq;

import com.pelvonor.common.log.Log;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ SDK listener that passes a non-empty answer on to doComplete and logs errors and
 * cancellations.
 */
public class BaseUiListener implements IUiListener {
    private static final String TAG = "BaseUiListener";

    @Override
    public void onComplete(Object response) {
        // A null answer or a JSONObject with no keys is dropped; an answer of any other type
        // passes through.
        if (response == null || (response instanceof JSONObject && ((JSONObject) response).length() == 0)) {
            Log.w(TAG, "onComplete: empty response");
            return;
        }
        doComplete(response);
    }

    /**
     * Does nothing here; a subclass puts its handling in this method.
     */
    protected void doComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
        Log.w(TAG, "onError: " + error);
    }

    @Override
    public void onCancel() {
        Log.w(TAG, "onCancel");
    }
}
