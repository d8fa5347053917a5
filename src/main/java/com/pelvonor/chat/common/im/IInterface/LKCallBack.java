package com.pelvonor.chat.common.im.IInterface;

/**
 * Result of one chat request: onSuccess with the reply, or onError with a code and a text.
 */
public interface LKCallBack<T> {

    void onError(int code, String msg);

    void onSuccess(T value);
}
