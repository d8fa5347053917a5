// Stand-in for the QQ open SDK (com.tencent.connect): reads the signed-in QQ user's profile. The
// QQ open API cannot be reached here, so getUserInfo answers onError on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public static final int ERROR_NOT_AVAILABLE = -1;

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ open API not available",
                            token.isSessionValid() ? null : "no valid session"));
                }
            }
        });
    }
}
