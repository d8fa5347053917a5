package com.pelvonor.chat.thridparty;

import android.content.Context;
import android.content.Intent;

import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * Shares a room's share_info (title, intro, link) to QQ / QZone or WeChat / Moments. type names
 * the last target chosen; the room reports it once the share went through.
 */
public class shareHelper {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static String type = "";

    /**
     * scene 0 shares to a QQ chat, 1 to QZone.
     */
    public static void shareToQQ(QQLoginHelper helper, long uid, int scene, String appName, ShareInfo shareInfo) {
        if (helper == null || shareInfo == null || shareInfo.getShare_info() == null) {
            return;
        }
        type = scene == 0 ? "qq" : "qzone";
        ShareInfo.ShareInfoBean info = shareInfo.getShare_info();
        String title = info.getTitle() != null ? info.getTitle() : appName;
        helper.share(title, info.getIntro(), withUid(info.getLink(), uid));
    }

    /**
     * scene 0 shares to a WeChat chat, 1 to Moments. Without WeChat a toast says so.
     */
    public static void shareToWechat(Context context, long uid, int scene, ShareInfo shareInfo) {
        if (context == null || shareInfo == null || shareInfo.getShare_info() == null) {
            return;
        }
        type = scene == 0 ? "wechat" : "moments";
        ShareInfo.ShareInfoBean info = shareInfo.getShare_info();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WECHAT_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, info.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, (info.getIntro() == null ? "" : info.getIntro() + "\n") + withUid(info.getLink(), uid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtils.getInstance().showToast(context, "请先安装微信");
            return;
        }
        context.startActivity(intent);
    }

    /**
     * The link with the sharer's id, so the server can credit the invitation.
     */
    private static String withUid(String link, long uid) {
        if (link == null) {
            return "";
        }
        return link + (link.contains("?") ? "&" : "?") + "uid=" + uid;
    }
}
