/*
 * Exposes native actions to a WebView page, which calls the annotated methods to show toasts, open
 * app screens, launch outside links, show a prize notice, hide the web view or share a link.
 * createAction parses a JSON command with "action", "title" and "params" keys, matches the action
 * case-insensitively against Clickable.ClickType keys, and starts the matching activity or helper.
 * Work that touches views goes through one Handler: createAction reposts itself, while
 * createPrizeNotice and close send messages that MyHandler dispatches. The share action stores
 * link, title, intro and image in fields, shows a dialog of share targets, and a target click
 * reads those fields back into a ShareInfo. Several paths cast the context to Activity, so it must
 * be one.
 */
package com.pelvonor.chat.customview.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.widget.PrizeNotice;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.modules.dynamic.activity.DynamicEditActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.pelvonor.chat.modules.me.AuthNameActivity;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.thridparty.shareHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.List;

public class LKJSObject implements View.OnClickListener {
    protected String TAG = getClass().getSimpleName();
    protected Context mContxt;
    protected QQLoginHelper qqLoginHelper;
    /**
     * Written only by setShareInfo, and only when all four keys are present; read later by
     * getShareInfo when a share target is tapped, so a share uses the values of the most recent
     * complete share action.
     */
    protected String link, title, intro, image;
    /**
     * Kept apart from 0, which close uses as the "hide the web view" message code.
     */
    private static final int MESSAGE_WHAT_CREATE_PRIZE_NOTICE = 100;
    /**
     * Built lazily by showSharePopWindow and reused while non-null; sendInviteLink sets it back to
     * null, so the next share builds a fresh dialog.
     */
    private Dialog mShare_window;

    public LKJSObject(Context icontext) {
        this.mContxt = icontext;
    }


    @JavascriptInterface
    public void getJSClass() {
        // TAG is the simple name of the runtime class, so a subclass reports its own name here.
        ToastUtils.getInstance().showToast(mContxt, TAG);
    }

    @JavascriptInterface
    public void createTip(String msg, int duration) {
        // Any positive duration maps to a long toast and zero or negative to a short one; for
        // example 3000 gives LENGTH_LONG and 0 gives LENGTH_SHORT.
        ToastUtils.getInstance().showToast(mContxt, msg, duration > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void createAction(final String json) {
        // The page calls in on the WebView's bridge thread; the actions build dialogs and views, so
        // they run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The same JSON is posted back to this method; on the second pass the looper check
            // succeeds and parsing runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    createAction(json);
                }
            });
            return;
        }
        try {
            // A malformed string, or a command without "action" (actionType null, so
            // equalsIgnoreCase throws), ends in the catch below and does nothing.
            JSONObject action = JSON.parseObject(json);
            String actionType = action.getString("action");
            String title = action.getString("title");
            JSONObject params = action.getJSONObject("params");
            if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_URL.getKey())) {
                if (params != null) {
                    // A missing "params" object or "link" key returns without opening anything;
                    // the other actions that need a parameter follow the same pattern.
                    if (params.get("link") != null) {
                        MyWebView.getInstance().setTitle(title).setUrl(params.getString("link")).show(mContxt);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_PAY.getKey())) {
                mContxt.startActivity(new Intent(mContxt, RechargeActivity.class));
            } else if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_SOFT_UPGRADE.getKey())) {
                PopLoading.getInstance().setText(mContxt.getString(R.string.check_tips)).show(mContxt);
                // The cast throws if the context is not an Activity; the exception is caught
                // below, after the loading popup is already shown.
                CheckUpdateVersionHelper.checkUpdateManual((Activity) mContxt);
            } else if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_KF.getKey())) {
                if (params != null) {
                    if (params.get("id") != null) {
                        OtherUtils.openQQ(mContxt, params.getString("id"));
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_HOMEPAGE.getKey())) {
                if (params != null) {
                    if (params.get("uid") != null) {
                        Intent intent = new Intent(mContxt, HomepageActivity.class);
                        // The uid is stored as an int extra, so the target screen must read it
                        // with getIntExtra.
                        intent.putExtra("uid", params.getIntValue("uid"));
                        intent.putExtra("close", true);
                        mContxt.startActivity(intent);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_LIVE.getKey())) {
                if (params != null) {
                    if (params.get("id") != null) {
                        // The id is read as a Long and turned into text, so a value of 88 reaches
                        // the room controller as "88".
                        RoomController.getInstance().startVoiceRoom(mContxt, String.valueOf(params.getLong("id")));
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_EXCHARGE.getKey())) {
                mContxt.startActivity(new Intent(mContxt, ExchargeActivity.class));
            } else if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_EDIT_PROFILE.getKey())) {
                mContxt.startActivity(new Intent(mContxt, EditInformationActivity.class));
            } else if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_IDENTIFY_AUTH.getKey())) {
                mContxt.startActivity(new Intent(mContxt, AuthNameActivity.class));
            } else if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_PHOTO_CREATE.getKey())) {
                Intent intent = new Intent(mContxt, PhotoListActivity.class);
                // Passes the signed-in user's id from preferences, so the list opens on the user's
                // own account.
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                mContxt.startActivity(intent);
            } else if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_VIDEO_CREATE.getKey())) {
                Intent intent = new Intent(mContxt, VideoListActivity.class);
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                mContxt.startActivity(intent);
            } else if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_DYNAMIC_CREATE.getKey())) {
                // Once images are picked, the callback's context is cast to AppCompatActivity and
                // DynamicEditActivity is started for a result with has_img set, so the result
                // returns to that activity.
                ImagePicker.getInstance().pickMultiFilter(mContxt, new ImagePicker.OnImagePickFilterCompleteListener() {
                    @Override
                    public void onImagePickFilterComplete(Context context, List<ImageModel> images) {
                        ((AppCompatActivity) context).startActivityForResult(new Intent(context, DynamicEditActivity
                                        .class).putExtra("has_img", true),
                                DynamicEditActivity.REQUEST_CODE);
                    }
                });
            } else if (actionType.equalsIgnoreCase(Clickable.ClickType.OPEN_USER_SHARE.getKey())) {
                setShareInfo(params);
            }
        } catch (Exception e) {
            // Every failure in the dispatch is only logged; the page gets no signal that its
            // action did nothing.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openOutUrl(String link) {
        // Unlike createAction, this starts the activity straight from the calling thread, handing
        // the link to whatever app handles its scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        mContxt.startActivity(intent);
    }

    @JavascriptInterface
    public void createPrizeNotice(String prize) {
        // The prize text rides in obj and is cast back to String in MyHandler.
        Message message = Message.obtain();
        message.what = MESSAGE_WHAT_CREATE_PRIZE_NOTICE;
        message.obj = prize;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void close() {
        // Message code 0 makes MyHandler hide the shared web view.
        handler.sendEmptyMessage(0);
    }

    /**
     * Created during construction, so the Handler binds to the looper of the thread that builds
     * this object; createAction and the messages above run there.
     */
    private MyHandler handler = new MyHandler();


    /**
     * An inner class, so it reads mContxt of the enclosing bridge object when a message arrives.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    MyWebView.getInstance().hide(mContxt);
                    break;
                case MESSAGE_WHAT_CREATE_PRIZE_NOTICE:
                    // A new PrizeNotice is built for each message and given the prize string
                    // unchanged.
                    PrizeNotice notice = new PrizeNotice(mContxt);
                    notice.setAwardInfo((String) msg.obj);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the four share rows wired in showSharePopWindow use this listener; other view ids
        // fall through and do nothing.
        switch (view.getId()) {
            case R.id.ll_share_wechat:
            case R.id.ll_share_moments:
            case R.id.ll_share_qq:
            case R.id.ll_share_qqzone:
                sendInviteLink(view.getId());
                break;
        }
    }

    private void setShareInfo(final JSONObject params) {
        try {
            // Every one of the four keys must be present; if any is missing, no fields change and
            // no dialog appears.
            if (params != null && params.get("link") != null && params.get("title") != null && params.get("intro") != null
                    && params.get("image") != null) {
                // A new QQ helper is made for each complete share action and later read through
                // getQqLoginHelper by the QQ targets; it needs an Activity.
                qqLoginHelper = new QQLoginHelper((Activity) mContxt);
                link = params.getString("link");
                title = params.getString("title");
                intro = params.getString("intro");
                image = params.getString("image");
                showSharePopWindow();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showSharePopWindow() {
        if (mShare_window == null) {
            View view = LayoutInflater.from(mContxt).inflate(R.layout.room_share_popwindow_layout2, null);
            LinearLayout ll_share_wechat = (LinearLayout) view.findViewById(R.id.ll_share_wechat);
            LinearLayout ll_share_qq = (LinearLayout) view.findViewById(R.id.ll_share_qq);
            LinearLayout ll_share_qqzone = (LinearLayout) view.findViewById(R.id.ll_share_qqzone);
            LinearLayout ll_share_moments = (LinearLayout) view.findViewById(R.id.ll_share_moments);
            View root = view.findViewById(R.id.root);

            // Tapping the root view dismisses the dialog without sharing, and mShare_window keeps
            // the instance for reuse.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShare_window.dismiss();
                }
            });

            // The bridge object itself handles the row clicks, so onClick routes them to
            // sendInviteLink.
            ll_share_wechat.setOnClickListener(this);
            ll_share_qq.setOnClickListener(this);
            ll_share_qqzone.setOnClickListener(this);
            ll_share_moments.setOnClickListener(this);

            mShare_window = new Dialog(mContxt, R.style.Dialog_Fullscreen);
            mShare_window.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mShare_window.setContentView(view);
            mShare_window.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // A BitmapDrawable with a null bitmap draws nothing, so only the inflated layout is
            // visible.
            mShare_window.getWindow().setBackgroundDrawable(new BitmapDrawable(mContxt.getResources(), (Bitmap) null));
            mShare_window.setCanceledOnTouchOutside(true);
        }
        // Showing a dialog for a finishing Activity can fail on its window token, so the show is
        // skipped then.
        if (!((Activity) mContxt).isFinishing()) {
            mShare_window.show();
        }
    }

    private void sendInviteLink(int viewId) {
        if (!((Activity) mContxt).isFinishing()) {
            // Dismisses only while the Activity is alive; the reference is cleared either way, so
            // the next share builds a new dialog.
            mShare_window.dismiss();
        }
        mShare_window = null;
        // The app name is passed only to the QQ share calls.
        String appName = mContxt.getResources().getString(skin.support.R.string.app_name);
        switch (viewId) {
            case R.id.ll_share_wechat:
                //分享微信好友
                shareHelper.shareToWechat(mContxt, PreferenceManager.getInstance().getUserId(), 0, getShareInfo(false));
                break;
            case R.id.ll_share_qqzone:
                //分享QQ空间
                shareHelper.shareToQQ(getQqLoginHelper(), PreferenceManager.getInstance().getUserId(), 1, appName, getShareInfo(false));
                break;
            case R.id.ll_share_qq:
                //分享QQ
                shareHelper.shareToQQ(getQqLoginHelper(), PreferenceManager.getInstance().getUserId(), 0, appName, getShareInfo(false));
                break;
            case R.id.ll_share_moments:
                //分享朋友圈
                shareHelper.shareToWechat(mContxt, PreferenceManager.getInstance().getUserId(), 1, getShareInfo(true));
                break;
        }
    }

    public QQLoginHelper getQqLoginHelper() {
        return qqLoginHelper;
    }

    /**
     * Builds a new ShareInfo on each call from the four stored fields, with the same content for
     * every target.
     */
    private ShareInfo getShareInfo(boolean isTimeLine) {

        ShareInfo.ShareInfoBean shareInfoBean = new ShareInfo.ShareInfoBean();
        shareInfoBean.setTitle(title);
        shareInfoBean.setIntro(intro);
        shareInfoBean.setLink(link);
        shareInfoBean.setImage(image);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShare_info(shareInfoBean);
        return shareInfo;
    }
}
