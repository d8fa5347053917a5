/*
 * Builds the request URLs for the app's HTTP API. Each endpoint method joins a base host, a fixed
 * path, a block of common query parameters and, for most of them, a suffix passed in by the
 * caller, and most of them log the result at debug level. The base comes from one of two places.
 * getHost honours the static online switch and falls back through HttpDns addresses, while
 * getDomain uses the HttpDns domain or the stored preference. The signed common block carries
 * platform, app version, channel and package values plus the user token, user id, current
 * millisecond time and a signature of those. All state is static, so every call reads the online
 * flag, HttpDns fields and preferences as they are at that moment.
 */
package com.pelvonor.chat.utils;

import android.text.TextUtils;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.log.Log;

public class ApiUtils {

    /**
     * Tag used by every Log call in this class, at both warning and debug level.
     */
    private static final String TAG = "ApiUtils";
    /**
     * Fills the p parameter in both the signed and the unsigned common blocks.
     */
    private static final String PLATFORM = "android";
    /**
     * One of these two separators opens the signed common block: ? when the block starts the query
     * string, & when the path already carries a query.
     */
    private static final String QUESTION_MARK = "?";
    private static final String CONNECTOR = "&";
    /**
     * Mixed into the signature input between the timestamp and the token by getSign; it is not
     * written into any URL directly.
     */
    private static final String KEY = "YOUR_API_SIGN_KEY";
    /**
     * Nine placeholders that getApiCommon fills in order: platform, version code, channel, version
     * name, package value, token, user id, time and signature. The argument list there must keep
     * the same order.
     */
    private static final String COMMON_PARAMS = "p=%s&v=%s&c=%s&vs=%s&n=%s&token=%s&_uid=%s&_mtime=%s&_sign=%s";
    /**
     * Read only through isOnline in getHost, where true selects getOnlineApiHost and false selects
     * the fixed host. It starts true, and because it is static a call to setOnline changes the
     * choice for every later URL.
     */
    private static boolean online = true;

    public static boolean isOnline() {
        return online;
    }

    public static void setOnline(boolean online) {
        ApiUtils.online = online;
    }

    /**
     * Prefers the domain HttpDns holds in memory and reads the stored preference only when that
     * value is null or empty, since TextUtils.isEmpty treats both alike. The preference value is
     * returned as it is, even when it is empty as well.
     */
    public static String getDomain() {
        if (!TextUtils.isEmpty(HttpDns.DOMAIN)) {
            return HttpDns.DOMAIN;
        }
        return PreferenceManager.getInstance().getDomain();
    }

    /**
     * Same fallback as getDomain, but for the file domain: HttpDns.FILE_DOMAIN when non-empty,
     * otherwise the stored file domain.
     */
    public static String getFileDomain() {
        if (!TextUtils.isEmpty(HttpDns.FILE_DOMAIN)) {
            return HttpDns.FILE_DOMAIN;
        }
        return PreferenceManager.getInstance().getFileDomain();
    }

    /**
     * Every endpoint built on getHost goes through here. While online, each URL build runs the
     * full host selection in getOnlineApiHost, with its possible IP refresh and warning log. While
     * offline it returns a fixed literal host that ignores HttpDns and preferences.
     */
    public static String getHost() {
        return isOnline() ? getOnlineApiHost() : "https://2.api.testhost.example/";
    }

    /**
     * 检测ip直连接口是否可用（线上接口）
     */
    public static boolean checkOnlineApiHostAvailable() {
        // Runs the same branch order as getOnlineApiHost but returns only whether the chosen host
        // is non-empty, so the two methods must be changed together. It has the same side effects:
        // it may call getDefaultDomain or getApiIp(0), and it logs at warning level.
        boolean available;
        String onlineHost = getDomain();
        // With system DNS in use, the host stays what getDomain returned. When that is empty,
        // getDefaultDomain is called but its return value is not used, so this call still reports
        // false.
        if (HttpDns.isSystemDns) {
            // 使用默认域名
            if (TextUtils.isEmpty(onlineHost)) {
                HttpDns.getInstance().getDefaultDomain();
            }
        } else if (!TextUtils.isEmpty(HttpDns.mApiAddrMap.get(HttpDns.TRUE_API_DOMAINS[0]))) {
            // 接口域名第一备用域名
            onlineHost = "https://" + HttpDns.TRUE_API_DOMAINS[0] + "/";
        } else {
            // Reached when the first TRUE_API_DOMAINS entry has no address in mApiAddrMap. The
            // second entry is used if it has an address; otherwise onlineHost keeps the getDomain
            // value, which may itself be empty.
            if (!TextUtils.isEmpty(HttpDns.mApiAddrMap.get(HttpDns.TRUE_API_DOMAINS[1]))) {
                onlineHost = "https://" + HttpDns.TRUE_API_DOMAINS[1] + "/";
            }
            // Asks for a fresh API IP only when the last update is at least one minute old.
            // Example: with the clock at 200000 ms and apiTime at 140000, 140000 <= 140000 holds
            // and getApiIp(0) runs; with apiTime at 150000 the call is skipped.
            if (HttpDns.apiTime <= (System.currentTimeMillis() - 1 * 60 * 1000)) {
                HttpDns.getInstance().getApiIp(0);
            }
        }
        // A null or empty host gives false and any non-empty one gives true; whether the host
        // responds is not checked.
        available = !TextUtils.isEmpty(onlineHost);
        // Logged at warning level on every check, so frequent calls fill the log.
        Log.w(TAG, "checkOnlineApiHostAvailable: " + "available: " + available + " onlineHost: " + onlineHost);
        return available;
    }

    /**
     * 线上接口地址（IP直连）
     */
    public static String getOnlineApiHost() {
        String onlineHost = getDomain();
        if (HttpDns.isSystemDns) {
            // 使用默认域名
            if (TextUtils.isEmpty(onlineHost)) {
                // The default-domain lookup runs only for its side effect. This call still returns
                // the empty value it read from getDomain before the lookup.
                HttpDns.getInstance().getDefaultDomain();
            }
        } else if (!TextUtils.isEmpty(HttpDns.mApiAddrMap.get(HttpDns.TRUE_API_DOMAINS[0]))) {
            // 接口域名第一备用域名
            onlineHost = "https://" + HttpDns.TRUE_API_DOMAINS[0] + "/";
        } else {
            // When neither TRUE_API_DOMAINS entry is mapped, onlineHost keeps the getDomain value.
            // The host built here ends in a slash, so endpoint paths are appended without a
            // leading one.
            if (!TextUtils.isEmpty(HttpDns.mApiAddrMap.get(HttpDns.TRUE_API_DOMAINS[1]))) {
                onlineHost = "https://" + HttpDns.TRUE_API_DOMAINS[1] + "/";
            }
            // Same one-minute staleness rule as in checkOnlineApiHostAvailable. It also runs when
            // the second entry was found, so a refresh can be started in the same call that
            // returns a usable host.
            if (HttpDns.apiTime <= (System.currentTimeMillis() - 1 * 60 * 1000)) {
                HttpDns.getInstance().getApiIp(0);
            }
        }
        // Logged at warning level each time, and getHost calls this for every online URL build.
        Log.w(TAG, "getOnlineApiHost: " + onlineHost);
        return onlineHost;
    }

    public static String getAssetHost() {
        // Mirrors getOnlineApiHost for asset URLs, reading getFileDomain, mAssetAddrMap,
        // TRUE_ASSET_DOMAINS and assetTime. Unlike the API host, the fallback URLs here are built
        // with http rather than https.
        String assetHost = getFileDomain();
        if (HttpDns.isSystemDns) {
            // 使用默认域名
            if (TextUtils.isEmpty(assetHost)) {
                // As for the API host, the lookup result is not used in this call, so an empty
                // file domain is returned as it is.
                HttpDns.getInstance().getDefaultDomain();
            }
        } else if (!TextUtils.isEmpty(HttpDns.mAssetAddrMap.get(HttpDns.TRUE_ASSET_DOMAINS[0]))) {
            // 图片、动画接口域名第一备用域名
            assetHost = "http://" + HttpDns.TRUE_ASSET_DOMAINS[0] + "/";
        } else {
            // The second asset entry is used only when the first has no mapped address. When
            // neither is mapped, the file domain from getFileDomain stays as the result.
            if (!TextUtils.isEmpty(HttpDns.mAssetAddrMap.get(HttpDns.TRUE_ASSET_DOMAINS[1]))) {
                assetHost = "http://" + HttpDns.TRUE_ASSET_DOMAINS[1] + "/";
            }
            // Calls getAssetIp(0) once assetTime is a minute or more behind the clock, using the
            // same comparison as the API refresh.
            if (HttpDns.assetTime <= (System.currentTimeMillis() - 1 * 60 * 1000)) {
                HttpDns.getInstance().getAssetIp(0);
            }
        }
        Log.w(TAG, "getAssetHost: " + assetHost);
        return assetHost;
    }

    public static String getSign(String parms) {
        // The input is user id, parms, KEY and token, joined with no separators; getApiCommon
        // passes the timestamp string as parms. Example: user id 42, time 1000 and token abc give
        // md5_code of "421000" followed by KEY and then "abc". Changing the order or adding a
        // separator changes every signature.
        return OtherUtils.md5_code(PreferenceManager.getInstance().getUserId() + parms + KEY + PreferenceManager.getInstance().getUserToken());
    }

    /**
     * Default form used by almost every endpoint method; its result starts with ?.
     */
    public static String getApiCommon() {
        return getApiCommon(true);
    }

    /**
     * 支付接口的公共参数 不能带？
     */
    public static String getApiPayCommon() {
        // For URLs whose path already carries a query, so the block must open with & rather than a
        // second ?.
        return getApiCommonNoQuestionMark();
    }

    public static String getApiCommonNoQuestionMark() {
        // Used by getUpdateAddress, whose path already ends in addr_id.
        return getApiCommon(false);
    }

    public static String getApiCommon(boolean supportQuestionMark) {
        // The clock is read once, so the same millisecond value goes into _mtime and into getSign.
        // Reading it separately for each could put two different values into one URL.
        String time = String.valueOf(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();

        // The separator is put in front of the template before formatting. The package value is
        // taken from getN on the app's package name enum, and each argument is written as text by
        // String.format.
        builder.append(String.format((supportQuestionMark ? QUESTION_MARK : CONNECTOR) + COMMON_PARAMS, PLATFORM, MyApplication.VERSION_CODE, MyApplication.CHANNEL_NAME, MyApplication.VERSION_NAME, MyApplication.getInstance().getPackageNameEnum().getN(), PreferenceManager.getInstance().getUserToken(), PreferenceManager.getInstance().getUserId(), time, getSign(time)));

        return builder.toString();
    }

    /**
     * Carries only the five app parameters, with no token, user id, time or signature, so its
     * result does not depend on a stored user. It always starts with ?.
     */
    public static String getApiCommonBeforeLogin() {
        StringBuilder url = new StringBuilder();
        // Same first five fields, in the same order, as COMMON_PARAMS, so a server can read both
        // blocks alike up to n.
        String format = "?p=%s&v=%s&c=%s&vs=%s&n=%s";
        url.append(String.format(format, PLATFORM, MyApplication.VERSION_CODE, MyApplication.CHANNEL_NAME, MyApplication.VERSION_NAME, MyApplication.getInstance().getPackageNameEnum().getN()));

        return url.toString();
    }

    public static String getApiUserAgreement() {
        // Built on getDomain rather than getHost, so neither the online flag nor the HttpDns
        // fallback addresses affect it, and it is not logged.
        return getDomain() + "user/agreement" + getApiCommonBeforeLogin();
    }

    public static String getApiUserLogin(String tag) {
        // tag is appended right after the n value and needs its own leading & to form separate
        // parameters. Example: a tag of "&phone=1" ends the URL with "&n=", the package value and
        // "&phone=1". A null tag appends the text null, as string concatenation does.
        String result = getHost() + "user/login" + getApiCommonBeforeLogin() + tag;
        Log.d(TAG, "getApiUserLogin: " + result);
        return result;
    }

    public static String getApiUserSms(String tag) {
        // Unsigned form of user/sms. getApiBandPhoneUserSms and getApiAuthUserSms call the same
        // path with the signed block.
        String result = getHost() + "user/sms" + getApiCommonBeforeLogin() + tag;
        Log.d(TAG, "getApiUserSms: " + result);
        return result;
    }

    public static String getApiUserLoginPhoneToken(String tag) {
        // Unsigned like getApiUserLogin, so the URL carries no token or _uid before the caller's
        // suffix.
        String url = getHost() + "user/login-phone-token" + getApiCommonBeforeLogin() + tag;
        Log.d(TAG, "getApiUserLoginPhoneToken: " + url);
        return url;
    }

    public static String getApiBandPhoneUserSms(String tag) {
        // Same path as getApiUserSms, but the signed block adds the stored token, user id, time
        // and signature before tag.
        String result = getHost() + "user/sms" + getApiCommon() + tag;
        Log.d(TAG, "getApiBandPhoneUserSms: " + result);
        return result;
    }

    public static String getApiAuthUserSms(String tag) {
        // Produces the same URL as getApiBandPhoneUserSms; only the log label differs.
        String result = getHost() + "user/sms" + getApiCommon() + tag;
        Log.d(TAG, "getApiAuthUserSms: " + result);
        return result;
    }

    public static String getApiBandPhone(String tag) {
        // Points at user/login like getApiUserLogin, but with the signed block, so the current
        // token and _uid are sent as well.
        String result = getHost() + "user/login" + getApiCommon() + tag;
        Log.d(TAG, "getApiBandPhone: " + result);
        return result;
    }

    public static String getApiUserInfo(String tag) {
        // Adds the infos key itself, so tag is only its value. Example: a tag of "a,b" ends the
        // URL with the signature and then "&infos=a,b".
        String result = getHost() + "user/info" + getApiCommon() + "&infos=" + tag;
        Log.d(TAG, "getApiUserInfo: " + result);
        return result;
    }

    public static String getApiUserInfoBeforeLogin(String tag) {
        // Same infos form as getApiUserInfo, but with the unsigned block, so no token or _uid
        // precede infos.
        String result = getHost() + "user/info" + getApiCommonBeforeLogin() + "&infos=" + tag;
        Log.d(TAG, "getApiUserInfoBeforeLogin: " + result);
        return result;
    }

    public static String getApiUserUpdate(String tag) {
        // tag follows _sign directly, so an empty tag leaves the URL ending at the signature,
        // exactly as the overload below does.
        String result = getHost() + "user/update" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserUpdate: " + result);
        return result;
    }

    public static String getApiUserUpdate() {
        // Overload without a suffix; the URL ends at the _sign value.
        String result = getHost() + "user/update" + getApiCommon();
        Log.d(TAG, "getApiUserUpdate: " + result);
        return result;
    }

    public static String getApiAvatarCreate(String tag) {
        // Like every signed endpoint, each call makes a new _mtime and _sign from the clock at the
        // moment of the call.
        String result = getHost() + "avatar/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiAvatarCreate: " + result);
        return result;
    }

    public static String getApiUserSettingCreate(String tag) {
        // Signed URL with the caller's suffix after _sign.
        String result = getHost() + "user-setting/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserSettingCreate: " + result);
        return result;
    }

    public static String getApiHelpIndex() {
        // Domain based like the agreement page, yet signed, so the token and user id are included
        // even though the host ignores the online flag. Not logged.
        return getDomain() + "help/index" + getApiCommon();
    }

    public static String getApiUserInvite(String tag) {
        // Domain based and signed; tag is appended after _sign, and the URL is not logged.
        return getDomain() + "user/invite" + getApiCommon() + tag;
    }

    public static String getApiFileSign() {
        // No suffix parameter; the URL ends at _sign.
        String result = getHost() + "file/sign" + getApiCommon();
        Log.d(TAG, "getApiFileSign: " + result);
        return result;
    }

    public static String getApiFileCheck(String tag) {
        // Suffix follows the signed block, which starts with ? because the path has no query of
        // its own.
        String result = getHost() + "file/check" + getApiCommon() + tag;
        Log.d(TAG, "getApiFileCheck: " + result);
        return result;
    }

    public static String getApiBackgroundCreate(String tag) {
        // Signed URL with suffix, using getHost and so following the online flag.
        String result = getHost() + "background/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiBackgroundCreate: " + result);
        return result;
    }

    public static String getApiPhotoCreate() {
        // No suffix; the URL ends at the signature.
        String result = getHost() + "photo/create" + getApiCommon();
        Log.d(TAG, "getApiPhotoCreate: " + result);
        return result;
    }

    public static String getApiPhotoDelete(String tag) {
        // Suffix appended after _sign.
        String result = getHost() + "photo/delete" + getApiCommon() + tag;
        Log.d(TAG, "getApiPhotoDelete: " + result);
        return result;
    }

    public static String getApiVideoCreate() {
        // No suffix parameter, like getApiPhotoCreate.
        String result = getHost() + "video/create" + getApiCommon();
        Log.d(TAG, "getApiVideoCreate: " + result);
        return result;
    }

    public static String getApiVideoDelete(String tag) {
        // Suffix appended after _sign, as in getApiPhotoDelete.
        String result = getHost() + "video/delete" + getApiCommon() + tag;
        Log.d(TAG, "getApiVideoDelete: " + result);
        return result;
    }

    public static String getApiAuthCreate(String tag) {
        // getApiAuthCreateSimple builds this same URL; only the log label differs.
        String result = getHost() + "auth/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiAuthCreate: " + result);
        return result;
    }

    public static String getApiAuthCreate2(String tag) {
        // Differs from getApiAuthCreate only by the path ending in create2.
        String result = getHost() + "auth/create2" + getApiCommon() + tag;
        Log.d(TAG, "getApiAuthCreate2: " + result);
        return result;
    }

    public static String getApiAuthCreateSimple(String tag) {
        // Same URL as getApiAuthCreate.
        String result = getHost() + "auth/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiAuthCreateSimple: " + result);
        return result;
    }

    public static String getApiAuthUploadPic(String tag) {
        // Suffix goes after the signed block.
        String result = getHost() + "auth/upload-pic" + getApiCommon() + tag;
        Log.d(TAG, "getApiAuthUploadPic: " + result);
        return result;
    }

    public static String getApiGiftLogCreate(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "gift-log/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiGiftLogCreate: " + result);
        return result;
    }

    public static String getApiCoinText(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "coin/text" + getApiCommon() + tag;
        Log.d(TAG, "getApiCoinText: " + result);
        return result;
    }

    public static String getApiAdSysVideoChat() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "ad/sys-video-chat" + getApiCommon();
        Log.d(TAG, "getApiAdSysVideoChat: " + result);
        return result;
    }

    public static String getApiUserSendMsg(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "user/send-msg" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserSendMsg: " + result);
        return result;
    }

    public static String getApiHelpBug() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "help/bug" + getApiCommon();
        Log.d(TAG, "getApiHelpBug: " + result);
        return result;
    }

    public static String getApiUserBagUse(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "user-bag/use" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserBagUse: " + result);
        return result;
    }

    public static String getApiUserGetVipPrize() {
        // Ends at _sign; the stored token and user id are the only user data sent.
        String result = getHost() + "user/get-vip-prize" + getApiCommon();
        Log.d(TAG, "getApiUserGetVipPrize: " + result);
        return result;
    }

    public static String getApiRankGetDiamondPrize() {
        // Ends at _sign with no suffix.
        String result = getHost() + "rank/get-diamond-prize" + getApiCommon();
        Log.d(TAG, "getApiRankGetDiamondPrize: " + result);
        return result;
    }

    public static String getApiRankDiamond() {
        // Ends at _sign with no suffix.
        String result = getHost() + "rank/diamond" + getApiCommon();
        Log.d(TAG, "getApiRankDiamond: " + result);
        return result;
    }

    public static String getApiMiddle(String variableUrl, String tag) {
        // The caller supplies the path, which is placed between the host and the ? of the common
        // block. The host ends in a slash, so variableUrl should not start with one, and any query
        // of its own has to go in tag.
        String result = getHost() + variableUrl + getApiCommon() + tag;
        Log.d(TAG, "getApiMiddle: " + result);
        return result;
    }

    public static String getApiUserSet(String tag) {
        // Signed, with suffix; the overload below omits it.
        String result = getHost() + "user/set" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserSet: " + result);
        return result;
    }

    public static String getApiUserSet() {
        // Overload without a suffix; the URL ends at _sign.
        String result = getHost() + "user/set" + getApiCommon();
        Log.d(TAG, "getApiUserSet: " + result);
        return result;
    }

    public static String getApiRoomLike(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/like" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomLike: " + result);
        return result;
    }

    public static String getApiWardCreate(String tag) {
        // Domain based, signed and not logged; getApiWardCreateWebView returns the same string.
        return getDomain() + "ward/create" + getApiCommon() + tag;
    }

    public static String getApiWardCreateWebView(String tag) {
        // Same URL as getApiWardCreate.
        return getDomain() + "ward/create" + getApiCommon() + tag;
    }

    public static String getApiWardIndex(String tag) {
        // Domain based like the other ward URLs, so the online flag has no effect here.
        return getDomain() + "ward/index" + getApiCommon() + tag;
    }

    public static String getApiUserLocate(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "user/locate" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserLocate: " + result);
        return result;
    }

    public static String getApiUserClick(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "user/click" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserClick: " + result);
        return result;
    }

    public static String getApiUserSend(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "user/send" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserSend: " + result);
        return result;
    }

    public static String getApiGif(String tag) {
        // The path is the single segment gif, followed directly by the ? of the common block.
        String result = getHost() + "gif" + getApiCommon() + tag;
        Log.d(TAG, "getApiGif: " + result);
        return result;
    }

    public static String getApiChatSort(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "chat/sort" + getApiCommon() + tag;
        Log.d(TAG, "getApiChatSort: " + result);
        return result;
    }

    public static String getApiChatDel(String tag) {
        // Signed, with suffix; getApiChatDelAll below takes none.
        String result = getHost() + "chat/del" + getApiCommon() + tag;
        Log.d(TAG, "getApiChatDel: " + result);
        return result;
    }

    public static String getApiChatRead(String tag) {
        // Signed, with suffix; getApiChatReadAll below takes none.
        String result = getHost() + "chat/read" + getApiCommon() + tag;
        Log.d(TAG, "getApiChatRead: " + result);
        return result;
    }

    public static String getApiChatReadAll() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "chat/read-all" + getApiCommon();
        Log.d(TAG, "getApiChatReadAll: " + result);
        return result;
    }

    public static String getApiChatDelAll() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "chat/del-all" + getApiCommon();
        Log.d(TAG, "getApiChatDelAll: " + result);
        return result;
    }

    public static String getApiChatText(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "chat/text" + getApiCommon() + tag;
        Log.d(TAG, "getApiChatText: " + result);
        return result;
    }

    public static String getApiCoinGroup(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "coin/group" + getApiCommon() + tag;
        Log.d(TAG, "getApiCoinGroup: " + result);
        return result;
    }

    public static String getApiChatReport(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "chat/report" + getApiCommon() + tag;
        Log.d(TAG, "getApiChatReport: " + result);
        return result;
    }

    public static String getApiChatDelAllText(String tag) {
        // Takes a suffix, unlike getApiChatDelAll.
        String result = getHost() + "chat/del-all-text" + getApiCommon() + tag;
        Log.d(TAG, "getApiChatDelAllText: " + result);
        return result;
    }

    public static String getApiRoomOnTalk(String tag) {
        // Counterpart of getApiRoomOffTalk; both put the caller's suffix after the signed block.
        String result = getHost() + "room/on-talk" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomOnTalk: " + result);
        return result;
    }

    public static String getApiRoomOffTalk(String tag) {
        // Counterpart of getApiRoomOnTalk.
        String result = getHost() + "room/off-talk" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomOffTalk: " + result);
        return result;
    }

    public static String getApiRoomTalkUserList(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/talk-user-list" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomTalkUserList: " + result);
        return result;
    }

    public static String getApiRoomStartTalk(String tag) {
        // Paired with getApiRoomEndTalk.
        String result = getHost() + "room/start-talk" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomStartTalk: " + result);
        return result;
    }

    public static String getApiRoomEndTalk(String tag) {
        // Paired with getApiRoomStartTalk.
        String result = getHost() + "room/end-talk" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomEndTalk: " + result);
        return result;
    }

    public static String getApiRoomWantTalk(String tag) {
        // Paired with getApiRoomEndWantTalk.
        String result = getHost() + "room/want-talk" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomWantTalk: " + result);
        return result;
    }

    public static String getApiRoomEndWantTalk(String tag) {
        // Paired with getApiRoomWantTalk.
        String result = getHost() + "room/end-want-talk" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomEndWantTalk: " + result);
        return result;
    }

    public static String getApiRoomInviteTalk(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/invite-talk" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomInviteTalk: " + result);
        return result;
    }

    public static String getApiRoomOpenQueue(String tag) {
        // Paired with getApiRoomCloseQueue.
        String result = getHost() + "room/open-queue" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomOpenQueue: " + result);
        return result;
    }

    public static String getApiRoomCloseQueue(String tag) {
        // Paired with getApiRoomOpenQueue.
        String result = getHost() + "room/close-queue" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomCloseQueue: " + result);
        return result;
    }

    public static String getApiRoomOpenSeat(String tag) {
        // Paired with getApiRoomCloseSeat.
        String result = getHost() + "room/open-seat" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomOpenSeat: " + result);
        return result;
    }

    public static String getApiRoomCloseSeat(String tag) {
        // Paired with getApiRoomOpenSeat.
        String result = getHost() + "room/close-seat" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomCloseSeat: " + result);
        return result;
    }

    public static String getApiRoomOpenMic(String tag) {
        // Paired with getApiRoomCloseMic.
        String result = getHost() + "room/open-mic" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomOpenMic: " + result);
        return result;
    }

    public static String getApiRoomCloseMic(String tag) {
        // Paired with getApiRoomOpenMic.
        String result = getHost() + "room/close-mic" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomCloseMic: " + result);
        return result;
    }

    public static String getApiRoomSetPassword(String tag) {
        // Paired with getApiRoomRemovePassword.
        String result = getHost() + "room/set-password" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomSetPassword: " + result);
        return result;
    }

    public static String getApiRoomRemovePassword(String tag) {
        // Paired with getApiRoomSetPassword.
        String result = getHost() + "room/remove-password" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomRemovePassword: " + result);
        return result;
    }

    public static String getApiRoomMotion(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/motion" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomMotion: " + result);
        return result;
    }

    public static String getApiRoomStartDating() {
        // No suffix, like the other two dating calls that follow.
        String result = getHost() + "room/start-dating" + getApiCommon();
        Log.d(TAG, "getApiRoomStartDating: " + result);
        return result;
    }

    public static String getApiRoomEndDating() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "room/end-dating" + getApiCommon();
        Log.d(TAG, "getApiRoomEndDating: " + result);
        return result;
    }

    public static String getApiRoomJoinDating() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "room/join-dating" + getApiCommon();
        Log.d(TAG, "getApiRoomJoinDating: " + result);
        return result;
    }

    public static String getApiRoomRefuseDating(String tag) {
        // The only dating call here that takes a suffix.
        String result = getHost() + "room/refuse-dating" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomRefuseDating: " + result);
        return result;
    }

    public static String getApiUserLock(String tag) {
        // Paired with getApiUserUnlock.
        String result = getHost() + "user/lock" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserLock: " + result);
        return result;
    }

    public static String getApiUserUnlock(String tag) {
        // Paired with getApiUserLock.
        String result = getHost() + "user/unlock" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserUnlock: " + result);
        return result;
    }

    public static String getApiRoomStop(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/stop" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomStop: " + result);
        return result;
    }

    public static String getApiDynamicCreate() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "dynamic/create" + getApiCommon();
        Log.d(TAG, "getApiDynamicCreate: " + result);
        return result;
    }

    public static String getApiDynamicView(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "dynamic/view" + getApiCommon() + tag;
        Log.d(TAG, "getApiDynamicView: " + result);
        return result;
    }

    public static String getApiDynamicDelete(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "dynamic/delete" + getApiCommon() + tag;
        Log.d(TAG, "getApiDynamicDelete: " + result);
        return result;
    }

    public static String getApiDynamicLike(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "dynamic/like" + getApiCommon() + tag;
        Log.d(TAG, "getApiDynamicLike: " + result);
        return result;
    }

    public static String getApiCommentCreate(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "comment/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiCommentCreate: " + result);
        return result;
    }

    public static String getApiDynamicDeleteComment(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "dynamic/delete-comment" + getApiCommon() + tag;
        Log.d(TAG, "getApiDynamicDeleteComment: " + result);
        return result;
    }

    public static String getApiCoinChatTo(String tag) {
        // The first of six coin/chat URLs, all of which append the caller's suffix after _sign.
        String result = getHost() + "coin/chat-to" + getApiCommon() + tag;
        Log.d(TAG, "getApiCoinChatTo: " + result);
        return result;
    }

    public static String getApiCoinChatCancel(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "coin/chat-cancel" + getApiCommon() + tag;
        Log.d(TAG, "getApiCoinChatCancel: " + result);
        return result;
    }

    public static String getApiCoinChatRefuse(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "coin/chat-refuse" + getApiCommon() + tag;
        Log.d(TAG, "getApiCoinChatRefuse: " + result);
        return result;
    }

    public static String getApiCoinChatStart(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "coin/chat-start" + getApiCommon() + tag;
        Log.d(TAG, "getApiCoinChatStart: " + result);
        return result;
    }

    public static String getApiCoinChatIn(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "coin/chat-in" + getApiCommon() + tag;
        Log.d(TAG, "getApiCoinChatIn: " + result);
        return result;
    }

    public static String getApiCoinChatEnd(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "coin/chat-end" + getApiCommon() + tag;
        Log.d(TAG, "getApiCoinChatEnd: " + result);
        return result;
    }

    public static String getApiUserFavCreate(String tag) {
        // Paired with getApiUserFavDelete.
        String result = getHost() + "user-fav/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserFavCreate: " + result);
        return result;
    }

    public static String getApiUserFavDelete(String tag) {
        // Paired with getApiUserFavCreate.
        String result = getHost() + "user-fav/delete" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserFavDelete: " + result);
        return result;
    }

    public static String getApiUserReportCreate(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "user-report/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserReportCreate: " + result);
        return result;
    }

    public static String getApiUserBlacklistCreate(String tag) {
        // Paired with getApiUserBlacklistDelete.
        String result = getHost() + "user-blacklist/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserBlacklistCreate: " + result);
        return result;
    }

    public static String getApiUserBlacklistDelete(String tag) {
        // Paired with getApiUserBlacklistCreate.
        String result = getHost() + "user-blacklist/delete" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserBlacklistDelete: " + result);
        return result;
    }

    public static String getApiWithdrawCreate() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "withdraw/create" + getApiCommon();
        Log.d(TAG, "getApiWithdrawCreate: " + result);
        return result;
    }

    public static String getApiPhotoView(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "photo/view" + getApiCommon() + tag;
        Log.d(TAG, "getApiPhotoView: " + result);
        return result;
    }

    public static String getApiPhotoPay(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "photo/pay" + getApiCommon() + tag;
        Log.d(TAG, "getApiPhotoPay: " + result);
        return result;
    }

    public static String getApiPhotoSend(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "photo/send" + getApiCommon() + tag;
        Log.d(TAG, "getApiPhotoSend: " + result);
        return result;
    }

    public static String getApiVideoView(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "video/view" + getApiCommon() + tag;
        Log.d(TAG, "getApiVideoView: " + result);
        return result;
    }

    public static String getApiVideoPay(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "video/pay" + getApiCommon() + tag;
        Log.d(TAG, "getApiVideoPay: " + result);
        return result;
    }

    public static String getApiVideoSend(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "video/send" + getApiCommon() + tag;
        Log.d(TAG, "getApiVideoSend: " + result);
        return result;
    }

    public static String getApiRoomStartLive(String tag) {
        // Paired with getApiRoomEndLive.
        String result = getHost() + "room/start-live" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomStartLive: " + result);
        return result;
    }

    public static String getApiRoomEndLive(String tag) {
        // Paired with getApiRoomStartLive.
        String result = getHost() + "room/end-live" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomEndLive: " + result);
        return result;
    }

    public static String getApiRoomVoiceCheckPwd(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/voice-check-pwd" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomVoiceCheckPwd: " + result);
        return result;
    }

    public static String getApiRoomIn(String tag) {
        // Paired with getApiRoomOut.
        String result = getHost() + "room/in" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomIn: " + result);
        return result;
    }

    public static String getApiRoomOut(String tag) {
        // Paired with getApiRoomIn.
        String result = getHost() + "room/out" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomOut: " + result);
        return result;
    }

    public static String getApiRoomSendBullet(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/send-bullet" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomSendBullet: " + result);
        return result;
    }

    public static String getApiRoomSendSpeaker(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/send-speaker" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomSendSpeaker: " + result);
        return result;
    }

    public static String getApiRoomSetAdmin(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/set-admin" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomSetAdmin: " + result);
        return result;
    }

    public static String getApiRoomKick(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/kick" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomKick: " + result);
        return result;
    }

    public static String getApiRoomShutUp(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/shut-up" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomShutUp: " + result);
        return result;
    }

    public static String getApiRoomShared(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/shared" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomShared: " + result);
        return result;
    }

    public static String getApiRoomUserList(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/user-list" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomUserList: " + result);
        return result;
    }

    public static String getApiRoomSend(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/send" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomSend: " + result);
        return result;
    }

    public static String getApiRankLastDaysMoney() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "rank/last-days-money" + getApiCommon();
        Log.d(TAG, "getApiRankLastDaysMoney: " + result);
        return result;
    }

    public static String getApiRankLast(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "rank/last" + getApiCommon() + tag;
        Log.d(TAG, "getApiRankLast: " + result);
        return result;
    }

    public static String getApiTaskLogCreate(String tag) {
        // getApiTaskLogCreat builds this same URL.
        String result = getHost() + "task-log/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiTaskLogCreate: " + result);
        return result;
    }

    public static String getApiPayStart(String tag) {
        // Uses the ?-led getApiCommon, not getApiPayCommon, because the path has no query of its
        // own.
        String result = getHost() + "pay/start" + getApiCommon() + tag;
        Log.d(TAG, "getApiPayStart: " + result);
        return result;
    }

    public static String getApiPayTo(String tag) {
        // Signed with the ?-led block, plus the caller's suffix.
        String result = getHost() + "pay/to" + getApiCommon() + tag;
        Log.d(TAG, "getApiPayTo: " + result);
        return result;
    }

    public static String getApiPayToAibei(String tag) {
        // Signed with the ?-led block, plus the caller's suffix.
        String result = getHost() + "pay/to-aibei" + getApiCommon() + tag;
        Log.d(TAG, "getApiPayToAibei: " + result);
        return result;
    }

    public static String getApiPayToQf(String tag) {
        // Signed with the ?-led block, plus the caller's suffix.
        String result = getHost() + "pay/to-qf" + getApiCommon() + tag;
        Log.d(TAG, "getApiPayToQf: " + result);
        return result;
    }

    public static String getApiPayToSheng(String tag) {
        // Signed with the ?-led block, plus the caller's suffix.
        String result = getHost() + "pay/to-sheng" + getApiCommon() + tag;
        Log.d(TAG, "getApiPayToSheng: " + result);
        return result;
    }

    public static String getApiPayToTongle(String tag) {
        // Signed with the ?-led block, plus the caller's suffix.
        String result = getHost() + "pay/to-tongle" + getApiCommon() + tag;
        Log.d(TAG, "getApiPayToTongle: " + result);
        return result;
    }

    public static String getApiPayExchange(String tag) {
        // Signed with the ?-led block, plus the caller's suffix.
        String result = getHost() + "pay/exchange" + getApiCommon() + tag;
        Log.d(TAG, "getApiPayExchange: " + result);
        return result;
    }

    public static String getApiGameChatHistory() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "game/chat-history" + getApiCommon();
        Log.d(TAG, "getApiGameChatHistory: " + result);
        return result;
    }

    public static String getApiBottleSend() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "bottle/send" + getApiCommon();
        Log.d(TAG, "getApiBottleSend: " + result);
        return result;
    }

    public static String getApiBottleFind() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "bottle/find" + getApiCommon();
        Log.d(TAG, "getApiBottleFind: " + result);
        return result;
    }

    public static String getApiBottleReply(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "bottle/reply" + getApiCommon() + tag;
        Log.d(TAG, "getApiBottleReply: " + result);
        return result;
    }

    public static String getApiBottleIndex() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "bottle/index" + getApiCommon();
        Log.d(TAG, "getApiBottleIndex: " + result);
        return result;
    }

    public static String getApiBottleClear() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "bottle/clear" + getApiCommon();
        Log.d(TAG, "getApiBottleClear: " + result);
        return result;
    }

    public static String getApiBottleDelete(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "bottle/delete" + getApiCommon() + tag;
        Log.d(TAG, "getApiBottleDelete: " + result);
        return result;
    }

    public static String getApiBottleList(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "bottle/list" + getApiCommon() + tag;
        Log.d(TAG, "getApiBottleList: " + result);
        return result;
    }

    public static String getApiStaffIndex() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "staff/index" + getApiCommon();
        Log.d(TAG, "getApiStaffIndex: " + result);
        return result;
    }

    public static String getApiRoomStartVideo(String tag) {
        // Paired with getApiRoomEndVideo.
        String result = getHost() + "room/start-video" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomStartVideo: " + result);
        return result;
    }

    public static String getApiRoomEndVideo(String tag) {
        // Paired with getApiRoomStartVideo.
        String result = getHost() + "room/end-video" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomEndVideo: " + result);
        return result;
    }

    public static String getApiUserAgreementGirl() {
        // Domain based but signed, unlike getApiUserAgreement, which uses the unsigned block.
        return getDomain() + "user/agreement-girl" + getApiCommon();
    }

    public static String getApiUserAgreementPay() {
        // Domain based and signed, like getApiUserAgreementGirl; not logged.
        return getDomain() + "user/agreement-pay" + getApiCommon();
    }

    public static String getApiGiftLogGroup(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "gift-log/group" + getApiCommon() + tag;
        Log.d(TAG, "getApiGiftLogGroup: " + result);
        return result;
    }

    public static String getApiUserIsTrueCaptcha(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "user/is-true-captcha" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserIsTrueCaptcha: " + result);
        return result;
    }

    public static String getApiLimoList(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "limo/list" + getApiCommon() + tag;
        Log.d(TAG, "getApiLimoList: " + result);
        return result;
    }

    public static String getApiLimoCreate(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "limo/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiLimoCreate: " + result);
        return result;
    }

    public static String getApiLimoSeatDefault(String tag) {
        // The method name says Seat, but the path it builds is limo/set-default.
        String result = getHost() + "limo/set-default" + getApiCommon() + tag;
        Log.d(TAG, "getApiLimoSeatDefault: " + result);
        return result;
    }

    public static String getApiRoomCheckIn(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/check-in" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomCheckIn: " + result);
        return result;
    }

    public static String getApiRankCheckIn(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "rank/check-in" + getApiCommon() + tag;
        Log.d(TAG, "getApiRankCheckIn: " + result);
        return result;
    }

    public static String getApiRankInviteWinner(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "rank/invite-winner" + getApiCommon() + tag;
        Log.d(TAG, "getApiRankInviteWinner: " + result);
        return result;
    }

    public static String getApiRankGetInviteWinner(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "rank/get-invite-winner" + getApiCommon() + tag;
        Log.d(TAG, "getApiRankGetInviteWinner: " + result);
        return result;
    }

    public static String getApiRankGetInviteWinnerPrize(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "rank/get-invite-winner-prize" + getApiCommon() + tag;
        Log.d(TAG, "getApiRankGetInviteWinnerPrize: " + result);
        return result;
    }

    public static String getApiRankInviteWinnerHistory(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "rank/invite-winner-history" + getApiCommon() + tag;
        Log.d(TAG, "getApiRankInviteWinnerHistory: " + result);
        return result;
    }

    public static String getApiUserGetInviteMoney() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "user/get-invite-money" + getApiCommon();
        Log.d(TAG, "getApiUserGetInviteMoney: " + result);
        return result;
    }

    public static String getApiRankList(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "rank/list" + getApiCommon() + tag;
        Log.d(TAG, "getApiRankList: " + result);
        return result;
    }

    public static String getApiDynamicComment(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "dynamic/comment" + getApiCommon() + tag;
        Log.d(TAG, "getApiDynamicComment: " + result);
        return result;
    }

    public static String getApiDynamicLikes(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "dynamic/likes" + getApiCommon() + tag;
        Log.d(TAG, "getApiDynamicLikes: " + result);
        return result;
    }

    public static String getApiRoomNext(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/next" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomNext: " + result);
        return result;
    }

    public static String getApiRoomSetTags(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/set-tags" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomSetTags: " + result);
        return result;
    }

    public static String getApiRankListForRoom(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "rank/list-for-room" + getApiCommon() + tag;
        Log.d(TAG, "getApiRankListForRoom: " + result);
        return result;
    }

    public static String getApiTicketList(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "ticket/list" + getApiCommon() + tag;
        Log.d(TAG, "getApiTicketList: " + result);
        return result;
    }

    public static String getApiTicketView(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "ticket/view" + getApiCommon() + tag;
        Log.d(TAG, "getApiTicketView: " + result);
        return result;
    }

    public static String getApiTicketCreate() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "ticket/create" + getApiCommon();
        Log.d(TAG, "getApiTicketCreate: " + result);
        return result;
    }

    public static String getApiTicketReply(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "ticket/reply" + getApiCommon() + tag;
        Log.d(TAG, "getApiTicketReply: " + result);
        return result;
    }

    public static String getApiTaskLogCreat(String tag) {
        // Same URL as getApiTaskLogCreate; only the log label differs.
        String result = getHost() + "task-log/create" + getApiCommon() + tag;
        Log.d(TAG, "getApiTaskLogCreat: " + result);
        return result;
    }

    public static String getApiRoomSetMusic(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/set-music" + getApiCommon() + tag;
        Log.d(TAG, "getApiRoomSetMusic: " + result);
        return result;
    }

    public static String joinOrRenewalFee(String tag) {
        // Builds the club/join path; the method name does not follow the getApi prefix used
        // elsewhere.
        String result = getHost() + "club/join" + getApiCommon() + tag;
        Log.d(TAG, "joinOrRenewalFee: " + result);
        return result;
    }

    public static String createFansGroup(String tag) {
        // Builds the club/create path.
        String result = getHost() + "club/create" + getApiCommon() + tag;
        Log.d(TAG, "createFansGroup: " + result);
        return result;
    }

    public static String setBadge(String tag) {
        // Builds the club/set-badge path.
        String result = getHost() + "club/set-badge" + getApiCommon() + tag;
        Log.d(TAG, "setBadge: " + result);
        return result;
    }

    public static String nobleCreate(String tag) {
        // Builds noble/create, with the caller's suffix.
        String result = getHost() + "noble/create" + getApiCommon() + tag;
        Log.d(TAG, "nobleCreate: " + result);
        return result;
    }

    public static String nobleRenew(String tag) {
        // Builds noble/renew, with the caller's suffix.
        String result = getHost() + "noble/renew" + getApiCommon() + tag;
        Log.d(TAG, "nobleRenew: " + result);
        return result;
    }

    public static String nobleGetPrize(String tag) {
        // Builds noble/get-prize, with the caller's suffix.
        String result = getHost() + "noble/get-prize" + getApiCommon() + tag;
        Log.d(TAG, "nobleGetPrize: " + result);
        return result;
    }

    /*
     * pk
     */

    public static String pkApply(String tag) {
        // Takes a suffix, while pkJoinSeason and pkCancel below take none and end at _sign.
        String result = getHost() + "pk/apply" + getApiCommon() + tag;
        Log.d(TAG, "pkApply: " + result);
        return result;
    }

    public static String pkJoinSeason() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "pk/join-season" + getApiCommon();
        Log.d(TAG, "pkJoinSeason: " + result);
        return result;
    }

    public static String pkCancel() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "pk/cancel" + getApiCommon();
        Log.d(TAG, "pkCancel: " + result);
        return result;
    }

    public static String pkRefuse(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "pk/refuse" + getApiCommon() + tag;
        Log.d(TAG, "pkRefuse: " + result);
        return result;
    }

    public static String pkAccept(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "pk/accept" + getApiCommon() + tag;
        Log.d(TAG, "pkAccept: " + result);
        return result;
    }

    public static String pkQuit(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "pk/quit" + getApiCommon() + tag;
        Log.d(TAG, "pkQuit: " + result);
        return result;
    }

    public static String getApiUserGetRoomFee() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "user/get-room-fee" + getApiCommon();
        Log.d(TAG, "getApiUserGetRoomFee: " + result);
        return result;
    }

    public static String getApiPkGetBonus() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "pk/get-bonus" + getApiCommon();
        Log.d(TAG, "getApiPkGetBonus: " + result);
        return result;
    }

    public static String getApiUserSendAudio(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "user/send-audio" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserSendAudio: " + result);
        return result;
    }

    public static String getApiUserSendPic(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "user/send-pic" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserSendPic: " + result);
        return result;
    }

    public static String getApiShop(String variableUrl, String tag) {
        // Builds the same URL as getApiMiddle for the same arguments; only the log label differs.
        String result = getHost() + variableUrl + getApiCommon() + tag;
        Log.d(TAG, "getApiShop: " + result);
        return result;
    }

    public static String getApiUserCreateSkill() {
        // No suffix; the URL ends at _sign.
        String result = getHost() + "user/create-skill" + getApiCommon();
        Log.d(TAG, "user/create-skill: " + result);
        return result;
    }

    public static String getApiUserDeleteSkill(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "user/delete-skill" + getApiCommon() + tag;
        Log.d(TAG, "user/delete-skill: " + result);
        return result;
    }

    public static String getApiRoomSetPkVideo(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/set-pk-video" + getApiCommon() + tag;
        Log.d(TAG, "room/set-pk-video: " + result);
        return result;
    }

    public static String getApiUserPrivacyAgreement() {
        // Like getApiUserAgreement, it is domain based and unsigned, but this one is logged.
        String result = getDomain() + "user/privacy-agreement" + getApiCommonBeforeLogin();
        Log.d(TAG, "user/privacy-agreement: " + result);
        return result;
    }

    public static String getAddressList(String tag) {
        // The user-addr/index path, with the caller's suffix after _sign.
        String result = getHost() + "user-addr/index" + getApiCommon() + tag;
        Log.d(TAG, "user/create-skill: " + result);
        return result;
    }

    public static String getAddAddress() {
        // The user-addr/store path, with no suffix.
        String result = getHost() + "user-addr/store" + getApiCommon();
        Log.d(TAG, "user/create-skill: " + result);
        return result;
    }

    public static String getUpdateAddress(String addrId) {

        // The path already carries addr_id after a ?, so the common block is taken in its &-led
        // form. Example: addrId 7 gives the host, then "user-addr/update?addr_id=7&p=android" and
        // the remaining signed parameters. This URL is not logged.
        return getHost() + "user-addr/update?addr_id=" + addrId + getApiCommonNoQuestionMark();

    }

    public static String getdeleteAddress(String tag) {

        // The user-addr/delete path, with the caller's suffix.
        String result = getHost() + "user-addr/delete" + getApiCommon() + tag;
        Log.d(TAG, "user/create-skill: " + result);
        return result;
    }

    public static String getApiUserClose(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "user/close" + getApiCommon() + tag;
        Log.d(TAG, "getApiUserClose: " + result);
        return result;
    }

    public static String getApiSaveZone(String tag) {
        // The zone/set-user-zone path, with the caller's suffix.
        String result = getHost() + "zone/set-user-zone" + getApiCommon() + tag;
        Log.d(TAG, "room/set-pk-video: " + result);
        return result;
    }

    public static String getApiSaveVoiceZone(String tag) {
        // The voice-zone/set-user-zone path, with the caller's suffix.
        String result = getHost() + "voice-zone/set-user-zone" + getApiCommon() + tag;
        Log.d(TAG, "voice-zone/set-user-zone: " + result);
        return result;
    }

    public static String getApiRoomClubUserForInvite(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/club-user-for-invite" + getApiCommon() + tag;
        Log.d(TAG, "room/club-user-for-invite: " + result);
        return result;
    }

    public static String getApiRoomInviteClubUser(String tag) {
        // Signed, with the caller's suffix.
        String result = getHost() + "room/invite-club-user" + getApiCommon() + tag;
        Log.d(TAG, "room/invite-club-user: " + result);
        return result;
    }
}
