// Stand-in for the Tencent captcha SDK (com.tencent.captchasdk): receives the captcha result
// ({"ret":0,"appid","ticket","randstr"} when solved, another ret otherwise).
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject jsonObject);
}
