package com.pelvonor.chat.modules.captcha;

/**
 * A captcha that the user passed: the captcha app id, the ticket and the random string to send
 * with the request.
 */
public interface CaptchaListener {
    void onSuccess(String appid, String ticket, String randstr);
}
