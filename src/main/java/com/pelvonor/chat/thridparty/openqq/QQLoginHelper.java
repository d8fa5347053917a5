package com.pelvonor.chat.thridparty.openqq;

import android.app.Activity;
import android.content.Intent;

import com.pelvonor.chat.thridparty.shareHelper;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * Shares a room link to QQ through the QQ app's own share screen. A share the QQ app confirms is
 * reported to the listener with its share type.
 */
public class QQLoginHelper {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final int REQUEST_SHARE = 10103;

    private final Activity activity;
    private QQShareListener qqShareListener;

    public interface QQShareListener {
        void shareQQSuccess(String type);
    }

    public QQLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void setQqShareListener(QQShareListener qqShareListener) {
        this.qqShareListener = qqShareListener;
    }

    /**
     * Opens QQ's share screen with the title, text and link; without QQ a toast says so.
     */
    public void share(String title, String text, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + "\n") + link);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            ToastUtils.getInstance().showToast(activity, "请先安装QQ");
            return;
        }
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    public void onActivityResultShare(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE && resultCode == Activity.RESULT_OK && qqShareListener != null) {
            qqShareListener.shareQQSuccess(shareHelper.type);
        }
    }
}
