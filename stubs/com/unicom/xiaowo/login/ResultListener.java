// Stand-in for the China Unicom one-tap sign-in SDK (com.unicom.xiaowo.login): result as a JSON
// string with "resultCode" ("0" = success) and "resultMsg".
package com.unicom.xiaowo.login;

public interface ResultListener {
    void onResult(String result);
}
