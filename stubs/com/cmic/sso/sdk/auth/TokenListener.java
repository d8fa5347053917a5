// Stand-in for the China Mobile one-tap sign-in SDK (com.cmic.sso.sdk): result of a pre-check or
// a sign-in, as JSON with a "resultCode" ("103000" = success).
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int requestCode, JSONObject jsonObject);
}
