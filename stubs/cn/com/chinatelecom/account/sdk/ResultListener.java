// Stand-in for the China Telecom one-tap sign-in SDK (cn.com.chinatelecom.account.sdk): result as
// a JSON string with "result" ("0" = success) and "msg".
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String result);
}
