package com.pelvonor.chat.config;

/**
 * App ids with the outside services (sign-in, payment, captcha, carrier log-in). This build is
 * registered with none of them, so the ids are empty and those services answer as not available.
 * The WeChat pay ids are not fixed: the payment start reply sets them.
 */
public class Constants {
    public static final String _WE_CHAT_APP_ID_ = "";
    public static String _APP_ID_WECHAT_PAY_ = "";
    public static String _WECHAT_PAY_PARTNER_ID_ = "";
    public static final String _TENCENT_APP_ID_ = "";
    public static final String _TCAPTCHA_ID_ = "";
    public static final String _CMCC_APP_ID_ = "";
    public static final String _CMCC_APP_KEY_ = "";
    public static final String _CUCC_APP_ID_ = "";
    public static final String _CUCC_APP_SECRET_ = "";
    public static final String _CT_APP_ID_ = "";
    public static final String _CT_APP_SECRET_ = "";
}
