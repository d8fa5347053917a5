/*
 * Shows the signed-in user's profile page and sends its entries to the screens they open.
 * onCreateView inflates and wires the layout once, keeping the view across recreations, and each
 * onResume reloads profile fields from the user-info API; setData then copies the parsed User into
 * the views and into PreferenceManager. A background image taken from the gallery is cropped,
 * uploaded and registered with the server, then MyHandler reloads the page. The changeConver flag
 * makes the onResume that follows the picker skip one reload, because the upload path reloads on
 * its own once the save succeeds.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.Guideline;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.fav.FansActivity;
import com.pelvonor.chat.modules.fav.FavActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.homepage.HomepageConverActivity;
import com.pelvonor.chat.modules.invite.InviteActivity;
import com.pelvonor.chat.modules.invite.InviteDiscipleActivity;
import com.pelvonor.chat.modules.invite.InviteUserActivity;
import com.pelvonor.chat.modules.login.LoginActivity2;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.workorder.activity.WorkOrderListActivity;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MeFragment";

    /**
     * The what code MyHandler reacts to; the background-save callback posts it so the reload runs
     * through the handler.
     */
    private static final int MESSAGE_REFRESH_DATA = 0x65;

    /**
     * Inflated only once in onCreateView and kept, so every view field bound in initView stays
     * valid when the fragment's view is created again.
     */
    private View rootView;
    /**
     * Latest parsed user-info response; it stays null until the first request succeeds, which is
     * why the phone and auth click cases check for null.
     */
    private User user;
    private Activity mActivity;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * MESSAGE_REFRESH_DATA is handled on that thread.
     */
    private Handler handler = new MyHandler();
    private ImageView mNoble;
    private ImageView mSex;
    private RelativeLayout mClubLayout;
    private RelativeLayout mClubLayoutBg;
    private TextView mClubName;
    private TextView mClubLevel;
    private LinearLayout mSexLayout;
    private TextView mAge;
    private ImageView iv_live_level;
    private ImageView iv_wealth_level;
    private TextView tv_title_nickname;
    private ImageView btn_title_edit;
    private TextView tv_nickname;
    private SimpleDraweeView sdv_bg;
    private SimpleDraweeView sdv_avatar;
    private TextView tv_id;
    private TextView tv_fav_count;
    private TextView tv_fans_count;
    private TextView tv_invite_count;
    private TextView tv_invite_disciple_count;
    private TextView tv_jinbi;
    private TextView tv_jifen;
    private TextView tv_fencheng;
    private ImageView iv_fencheng_up;
    private TextView tv_fencheng_guide;
    private TextView tv_room_fencheng;
    private ImageView iv_room_fencheng_up;
    private TextView tv_room_fencheng_guide;
    private LinearLayout ll_invite_set_layout;
    private LinearLayout ll_shouji;
    /**
     * Set to false after the first initData call, so only the first load shows the loading popup;
     * later refreshes update the page silently.
     */
    private boolean isFirstLoad = true;
    private Guideline guideline;
    private View rl_title;
    private NestedScrollView scroll_view;
    /**
     * Measured once in initView; it sets the guideline offset, the title bar height and the
     * divisor for the title bar's fade while scrolling.
     */
    private int statusBarHeight;
    /**
     * True from the moment a gallery image is chosen until the next onResume, which clears it and
     * skips initData instead of reloading.
     */
    private boolean changeConver = false;
    private ImageView iv_gongdan_point;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so later callbacks can reach the host; onCreateView, onPause, onResume and the
        // scroll listener cast it to MainActivity.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((com.pelvonor.chat.modules.main.MainActivity) mActivity).hideStatusBar();
        // initView runs only for the first inflation, so listeners are not attached twice when the
        // view is reused.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.me_fragment, container, false);
            initView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A View can have only one parent, so the cached root is detached from the container it
        // was last added to before it is returned again.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        // Uses the same status bar arguments as the scrolled state in the scroll listener.
        super.onPause();
        ((com.pelvonor.chat.modules.main.MainActivity) mActivity).setStatusBarStyle(R.color.white, false, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((com.pelvonor.chat.modules.main.MainActivity) mActivity).setStatusBarStyle(R.color.white, true, false);
        // A gallery pick just returned: the flag is cleared and the reload is left to the upload
        // path, which calls initData through MyHandler once the background is saved.
        if (changeConver) {
            changeConver = false;
        } else {
            initData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides any loading popup still showing, such as the one from the version check, once the
        // fragment is no longer visible.
        PopLoading.getInstance().hide(mActivity);
    }

    private void initView() {
        guideline = (Guideline) rootView.findViewById(R.id.guideline);
        rl_title = rootView.findViewById(R.id.rl_title);
        tv_title_nickname = (TextView) rootView.findViewById(R.id.tv_title_nickname);
        btn_title_edit = (ImageView) rootView.findViewById(R.id.btn_title_edit);
        btn_title_edit.setOnClickListener(this);

        statusBarHeight = OtherUtils.getStatusBarHeight(mActivity);
        // From KitKat on, the guideline is moved down by the status bar height and the title bar
        // grows by the same amount, so the content starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            guideline.setGuidelineBegin(statusBarHeight);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl_title.getLayoutParams();
            // Title bar height is status bar plus 44dp; for example, a 24-pixel status bar on a
            // density of 2 gives 24 + 88 = 112 pixels.
            layoutParams.height = statusBarHeight + OtherUtils.dpToPx(44);
            rl_title.setLayoutParams(layoutParams);
        }

        scroll_view = (NestedScrollView) rootView.findViewById(R.id.scroll_view);
        scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The title bar fades in over a scroll distance equal to the status bar height;
                // with statusBarHeight 60, scrollY 30 gives alpha 0.5 and scrollY 90 gives 1.5,
                // which the else branch clamps to 1.
                float alpha = (scrollY * 1.0f) / statusBarHeight;
                // A zero statusBarHeight gives Infinity or NaN; both fail this range check, so
                // alpha falls back to 1.
                if (alpha >= 0 && alpha <= 1) {
                    rl_title.setAlpha(alpha);
                } else {
                    rl_title.setAlpha(1.0f);
                }
                // At the very top the bar is transparent and shows only the edit icon, so alpha is
                // forced back to 1 after the fade above; any other position gives a white bar with
                // the nickname and the grey edit icon.
                if (scrollY == 0) {
                    rl_title.setBackgroundColor(getResources().getColor(R.color.transparent));
                    tv_title_nickname.setVisibility(View.GONE);
                    btn_title_edit.setImageResource(R.drawable.icon_wode_bianji);

                    rl_title.setAlpha(1.0f);
                    ((com.pelvonor.chat.modules.main.MainActivity) mActivity).setStatusBarStyle(R.color.white, true, false);
                } else {
                    rl_title.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_title_nickname.setVisibility(View.VISIBLE);
                    btn_title_edit.setImageResource(R.drawable.icon_wode_bianji_hui);

                    ((com.pelvonor.chat.modules.main.MainActivity) mActivity).setStatusBarStyle(R.color.white, false, true);
                }
            }
        });

        mClubLayout = (RelativeLayout) rootView.findViewById(R.id.me_club_level_layout);
        mClubLayoutBg = (RelativeLayout) rootView.findViewById(R.id.me_club_level_bg);
        mClubName = (TextView) rootView.findViewById(R.id.me_club_level_name);
        mClubLevel = (TextView) rootView.findViewById(R.id.me_club_level);

        mNoble = (ImageView) rootView.findViewById(R.id.me_noble);

        mSexLayout = (LinearLayout) rootView.findViewById(R.id.me_sex_layout);
        mSex = (ImageView) rootView.findViewById(R.id.me_sex);
        mAge = (TextView) rootView.findViewById(R.id.me_age);

        sdv_bg = (SimpleDraweeView) rootView.findViewById(R.id.sdv_bg);
        sdv_bg.setOnClickListener(this);

        tv_nickname = (TextView) rootView.findViewById(R.id.tv_nickname);

        sdv_avatar = (SimpleDraweeView) rootView.findViewById(R.id.sdv_avatar);
        sdv_avatar.setOnClickListener(this);
        iv_live_level = (ImageView) rootView.findViewById(R.id.iv_live_level);
        iv_wealth_level = (ImageView) rootView.findViewById(R.id.iv_wealth_level);
        tv_id = (TextView) rootView.findViewById(R.id.tv_id);
        rootView.findViewById(R.id.ll_fav).setOnClickListener(this);
        tv_fav_count = (TextView) rootView.findViewById(R.id.tv_fav_count);
        rootView.findViewById(R.id.ll_fans).setOnClickListener(this);
        tv_fans_count = (TextView) rootView.findViewById(R.id.tv_fans_count);
        rootView.findViewById(R.id.ll_invite).setOnClickListener(this);
        rootView.findViewById(R.id.ll_invite_disciple).setOnClickListener(this);
        tv_invite_count = (TextView) rootView.findViewById(R.id.tv_invite_count);
        tv_invite_disciple_count = (TextView) rootView.findViewById(R.id.tv_invite_disciple_count);
        rootView.findViewById(R.id.ll_jinbi).setOnClickListener(this);
        tv_jinbi = (TextView) rootView.findViewById(R.id.tv_jinbi);
        rootView.findViewById(R.id.ll_jifen).setOnClickListener(this);
        tv_jifen = (TextView) rootView.findViewById(R.id.tv_jifen);
        rootView.findViewById(R.id.ll_fencheng).setOnClickListener(this);
        tv_fencheng = (TextView) rootView.findViewById(R.id.tv_fencheng);
        iv_fencheng_up = (ImageView) rootView.findViewById(R.id.iv_fencheng_up);
        tv_fencheng_guide = (TextView) rootView.findViewById(R.id.tv_fencheng_guide);
        rootView.findViewById(R.id.ll_room_fencheng).setOnClickListener(this);
        tv_room_fencheng = (TextView) rootView.findViewById(R.id.tv_room_fencheng);
        iv_room_fencheng_up = (ImageView) rootView.findViewById(R.id.iv_room_fencheng_up);
        tv_room_fencheng_guide = (TextView) rootView.findViewById(R.id.tv_room_fencheng_guide);
        rootView.findViewById(R.id.ll_yaoqing).setOnClickListener(this);
        rootView.findViewById(R.id.ll_kanguowode).setOnClickListener(this);
        rootView.findViewById(R.id.ll_dengji).setOnClickListener(this);
        rootView.findViewById(R.id.ll_fans_group).setOnClickListener(this);
        rootView.findViewById(R.id.ll_shop).setOnClickListener(this);
        // Kept as a field because setData shows or hides this entry from user_setting's
        // show_inviter.
        ll_invite_set_layout = (LinearLayout) rootView.findViewById(R.id.ll_invite_set_layout);
        ll_invite_set_layout.setOnClickListener(this);
        ll_shouji = (LinearLayout) rootView.findViewById(R.id.ll_shouji);
        ll_shouji.setOnClickListener(this);
        rootView.findViewById(R.id.ll_shiming).setOnClickListener(this);
        rootView.findViewById(R.id.ll_shezhi).setOnClickListener(this);
        rootView.findViewById(R.id.ll_gongdan).setOnClickListener(this);
        rootView.findViewById(R.id.ll_dizhi).setOnClickListener(this);
        rootView.findViewById(R.id.ll_airdrop).setOnClickListener(this);
        // Red dot on the work-order entry; setData shows it only when show_ticket_notice is "1".
        iv_gongdan_point = (ImageView) rootView.findViewById(R.id.iv_gongdan_point);
        rootView.findViewById(R.id.ll_banben).setOnClickListener(this);
        TextView tv_version = (TextView) rootView.findViewById(R.id.tv_version);
        // The version label is filled once here from the installed package and not from the
        // server.
        String version = OtherUtils.getVersionName(mActivity);
        tv_version.setText(version);
        rootView.findViewById(R.id.btn_logout).setOnClickListener(this);
        rootView.findViewById(R.id.ll_blacklist).setOnClickListener(this);
        rootView.findViewById(R.id.ll_help).setOnClickListener(this);
        rootView.findViewById(R.id.ll_task).setOnClickListener(this);
        rootView.findViewById(R.id.ll_noble).setOnClickListener(this);
        rootView.findViewById(R.id.ll_performance).setOnClickListener(this);
        rootView.findViewById(R.id.ll_edit_self).setOnClickListener(this);
    }

    /**
     * Called from onResume, from saveInvite on success and from MyHandler after a background
     * upload, so it runs several times during the fragment's life.
     */
    public void initData() {
        if (isFirstLoad) {
            PopLoading.getInstance().setText("加载中").show(mActivity);
            isFirstLoad = false;
        }
        // Asks the user-info API for a pipe-separated list of fields; setData reads each of them
        // from the resulting User, so a field dropped from this list reaches setData as that
        // field's default value.
        String url = ApiUtils.getApiUserInfo("view_new|background" +
                "|state" +
                "|auth" +
                "|avatar" +
                "|now_avatar" +
                "|phone" +
                "|coins" +
                "|money" +
                "|nickname" +
                "|now_nickname" +
                "|gender" +
                "|wealth_level" +
                "|live_level" +
                "|fav_count" +
                "|follow_count" +
                "|user_setting" +
                "|is_auth" +
                "|noble_level" +
                "|sex" +
                "|age" +
                "|in_club_level" +
                "|in_club_name" +
                "|now_rate_text" +
                "|room_rate_text" +
                "|show_rate_up" +
                "|show_room_rate_up" +
                "|inviter_number" +
                "|inviter_number2" +
                "|show_ticket_notice");
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The popup is hidden before parsing, so it goes away even when parsing or
                    // binding fails.
                    PopLoading.getInstance().hide(mActivity);
                    // fastjson maps the JSON body onto User; any exception thrown here, in
                    // refreshUserInfo or in setData, such as a non-numeric level string, is caught
                    // below and printed, and binding stops at that point.
                    user = JSON.parseObject(response.toString(), User.class);
                    UserHelper.getInstance().refreshUserInfo();
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the popup is hidden; the views keep whatever the last
                // successful load put in them.
                PopLoading.getInstance().hide(mActivity);
            }
        });
        // Timeout of 5000 ms with up to three retries after the first attempt, each timeout scaled
        // by Volley's default backoff multiplier.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }

    private void setData() {
        // Stores the current and plain nickname and avatar so other screens reading
        // PreferenceManager see the values from this response.
        PreferenceManager.getInstance().setUserNowNickName(user.getNow_nickname());
        PreferenceManager.getInstance().setUserNowAvatar(user.getNow_avatar());
        PreferenceManager.getInstance().setUserNickName(user.getNickname());
        PreferenceManager.getInstance().setUserAvatar(user.getAvatar());

        // Used as the visitor badge text when the server count is "0", so no "+0" appears.
        String emptyText = "";
        // Only coins and money are copied into the shared UserHelper user, and only when one is
        // already loaded; its other fields are left as they were.
        if (UserHelper.getInstance().getUser() != null) {
            UserHelper.getInstance().getUser().setCoins(user.getCoins());
            UserHelper.getInstance().getUser().setMoney(user.getMoney());
        }

        // The noble level is a numeric string; level n shows imageNoble[n - 1], so level 1 uses
        // the first image. An empty or zero level leaves the icon's visibility unchanged from the
        // layout or an earlier load.
        if(!TextUtils.isEmpty(user.getNoble_level()) && Integer.valueOf(user.getNoble_level())>0){
            mNoble.setVisibility(View.VISIBLE);
            mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(user.getNoble_level()) - 1]);
        }
        // Gender 2 selects the female badge; any other value, including 0 for unknown, falls
        // through to the male badge.
        if (user.getGender() == 2) {
            mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            mSex.setBackgroundResource(R.drawable.nv);
        } else {
            mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            mSex.setBackgroundResource(R.drawable.nan);
        }
        mAge.setText(String.valueOf(user.getAge()));

        tv_nickname.setText(user.getNickname());
        tv_title_nickname.setText(user.getNickname());
        // The displayed ID comes from the stored user id and not from this response.
        tv_id.setText(String.valueOf(PreferenceManager.getInstance().getUserId()));
        tv_fav_count.setText(String.valueOf(user.getFav_count()));
        tv_fans_count.setText(String.valueOf(user.getFollow_count()));
        tv_invite_count.setText(user.getInviter_number());
        tv_invite_disciple_count.setText(user.getInviter_number2());
        tv_jinbi.setText(String.valueOf(user.getCoins()));
        tv_jifen.setText(String.valueOf(user.getMoney()));
        tv_fencheng.setText(user.getNow_rate_text());
        // The show_rate_up flag "1" shows the up arrow and sets the guide text to "提升"; any other
        // value, including null, hides the arrow and shows "详情". The room rate below follows the
        // same rule with its own flag.
        iv_fencheng_up.setVisibility(TextUtils.equals("1", user.getShow_rate_up()) ? View.VISIBLE : View.GONE);
        tv_fencheng_guide.setText(TextUtils.equals("1", user.getShow_rate_up()) ? "提升" : "详情");
        tv_room_fencheng.setText(user.getRoom_rate_text());
        iv_room_fencheng_up.setVisibility(TextUtils.equals("1", user.getShow_room_rate_up()) ? View.VISIBLE : View.GONE);
        tv_room_fencheng_guide.setText(TextUtils.equals("1", user.getShow_room_rate_up()) ? "提升" : "详情");
        // A null or empty background leaves the current image, so a failed or partial response
        // does not clear it.
        if (user.getBackground() != null && !user.getBackground().isEmpty()) {
            sdv_bg.setImageURI(OtherUtils.getFileUrl(user.getBackground()));
        }
        // State -1 shows a fixed image from the file server in place of the user's avatar.
        if (user.getState() == -1) {
            sdv_avatar.setImageURI(OtherUtils.getFileUrl("/img/title_mark.png"));
        } else {
            sdv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        }
        // "∞" marks the club leader: it gets the leader background and no level number. It is
        // tested before the numeric branch because Integer.valueOf would throw on it.
        if ("∞".equals(user.getIn_club_level())) {
            mClubLayout.setVisibility(View.VISIBLE);
            mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            mClubLevel.setText("");
            mClubName.setText(user.getIn_club_name());
        } else if (!TextUtils.isEmpty(user.getIn_club_level()) && Integer.valueOf(user.getIn_club_level() )!=0) {
            mClubLayout.setVisibility(View.VISIBLE);
            mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(user.getIn_club_level()));
            mClubLevel.setText(user.getIn_club_level());
            mClubName.setText(user.getIn_club_name());

        } else {
            mClubLayout.setVisibility(View.GONE);
        }
        int live_level = user.getLive_level();
        int wealth_level = user.getWealth_level();
        // Levels above the last image are clamped to it; with a ten-entry array, level 12 shows
        // entry 9 and level 4 shows entry 4.
        iv_live_level.setImageResource(ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)]);
        iv_wealth_level.setImageResource(ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)]);

        // When view_new or its list is null, the visitor views keep their previous state; only a
        // present list rewrites them.
        if (user.getView_new() != null) {
            if (user.getView_new().getCount() != null) {
                ((TextView) rootView.findViewById(R.id.tv_visitor_count)).setText(user.getView_new().getCount() != null && !user.getView_new().getCount().equalsIgnoreCase("0") ? "+" + user.getView_new().getCount() : emptyText);
            }
            if (user.getView_new().getView_list() != null) {
                // Up to three recent visitor avatars are shown, one slot per list entry; an empty
                // list hides the first slot and shows visitor_right instead, and slots beyond the
                // list size are hidden.
                if (user.getView_new().getView_list().size() >= 1) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.civ_visitor_avatar)).setImageURI(OtherUtils.getFileUrl(user.getView_new().getView_list().get(0).getAvatar()));
                    rootView.findViewById(R.id.rl_visitor).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.visitor_right).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.rl_visitor).setVisibility(View.GONE);
                    rootView.findViewById(R.id.visitor_right).setVisibility(View.VISIBLE);
                }
                if (user.getView_new().getView_list().size() >= 2) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.civ_visitor_avatar1)).setImageURI(OtherUtils.getFileUrl(user.getView_new().getView_list().get(1).getAvatar()));
                    rootView.findViewById(R.id.rl_visitor1).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.rl_visitor1).setVisibility(View.GONE);
                }
                if (user.getView_new().getView_list().size() >= 3) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.civ_visitor_avatar2)).setImageURI(OtherUtils.getFileUrl(user.getView_new().getView_list().get(2).getAvatar()));
                    rootView.findViewById(R.id.rl_visitor2).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.rl_visitor2).setVisibility(View.GONE);
                }
            }
        }
        ((TextView) rootView.findViewById(R.id.tv_phone_bind)).setText(user.getPhone() != null && !user.getPhone().isEmpty() ? getResources().getString(R.string.has_bind) : getResources().getString(R.string.no_bind));
        ((TextView) rootView.findViewById(R.id.tv_auth)).setText(user.getIs_auth() == 1 ? getResources().getString(R.string.has_auth) : getResources().getString(R.string.no_auth));

        if (user.getUser_setting() != null){
            // The invite-code entry is shown only when show_inviter is 1; without user_setting its
            // visibility is left unchanged.
            ll_invite_set_layout.setVisibility(user.getUser_setting().getShow_inviter() == 1 ? View.VISIBLE : View.GONE);
        }

        iv_gongdan_point.setVisibility(TextUtils.equals("1", user.getShow_ticket_notice()) ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onClick(View view) {
        // The title edit icon and the edit-self row share one case, so both open the same editor.
        switch (view.getId()) {
            case R.id.btn_title_edit:
            case R.id.ll_edit_self:
                startActivity(new Intent(getContext(), EditInformationActivity.class));
                break;
            case R.id.sdv_bg:
                // The background image opens a two-item menu: the first item starts
                // HomepageConverActivity with request code 0, and the second picks from the
                // gallery.
                PopMenuView.getInstance().addMenu("选择推荐背景", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, HomepageConverActivity.class);
                        startActivityForResult(intent,0);
                    }
                }).addMenu("从手机相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before the picker opens so the onResume that follows its return
                        // skips reloading while the crop and upload are still pending.
                        changeConver = true;
                        pickAndCrop();
                    }
                }).show(mActivity);
                break;
            case R.id.sdv_avatar:
                Intent intent = new Intent(getContext(), HomepageActivity.class);
                // Opens the user's own home page, identified by the stored user id.
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivity(intent);
                break;
            case R.id.ll_fav:
                startActivity(new Intent(getContext(), FavActivity.class));
                break;
            case R.id.ll_fans:
                startActivity(new Intent(getContext(), FansActivity.class));
                break;
            case R.id.ll_fans_group:
                FansGroupListActivity.go(getActivity());
                break;
            case R.id.ll_yaoqing:
                startActivity(new Intent(getContext(), InviteActivity.class));
                break;
            case R.id.ll_invite_set_layout:
                showInvite();
                break;
            case R.id.ll_invite:
                startActivity(new Intent(getContext(), InviteUserActivity.class));
                break;
            case R.id.ll_invite_disciple:
                startActivity(new Intent(getContext(), InviteDiscipleActivity.class));
                break;
            case R.id.ll_airdrop:
                startActivity(new Intent(getContext(), AirdropActivity.class));
                break;
            case R.id.ll_jinbi:
                Intent intent2 = new Intent(mActivity, RechargeActivity.class);
                intent2.putExtra("from", CreateInType.MAIN.getValue());
                startActivity(intent2);
                break;
            case R.id.ll_jifen:
                startActivity(new Intent(getContext(), ExchargeActivity.class));
                break;
            case R.id.ll_shop:
                startActivity(new Intent(getContext(), ShopActivity.class));
                break;
            case R.id.ll_shouji:
                Intent intent_phone = new Intent(getContext(), PhoneBandActivity.class);
                // The current phone number is passed only when a profile has loaded; without one
                // the screen opens with no extra.
                if (user != null) {
                    intent_phone.putExtra("phone_num", user.getPhone());
                }
                startActivity(intent_phone);
                break;
            case R.id.ll_shiming:
                Intent authIntent;
                // Before any profile has loaded, or when already verified, the success screen
                // opens with the stored auth data, or null when there is no user; otherwise the
                // verification form opens.
                if (user == null || user.getIs_auth() == 1) {
                    authIntent = new Intent(getContext(), AuthSuccessActivity.class);
                    authIntent.putExtra("auth_data", user == null ? null : user.getAuth());
                } else {
                    authIntent = new Intent(getContext(), AuthNameActivity.class);
                }
                startActivity(authIntent);
                break;
            case R.id.ll_shezhi:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.ll_dizhi:
                startActivity(new Intent(getContext(), AddressActivity.class));
                break;
            case R.id.ll_blacklist:
                startActivity(new Intent(getContext(), BlackListActivity.class));
                break;
            case R.id.ll_gongdan:
                startActivity(new Intent(getContext(), WorkOrderListActivity.class));
                break;
            case R.id.ll_banben:
                // The popup is not hidden in this method; onStop hides it if it is still showing.
                PopLoading.getInstance().setText(getString(R.string.check_tips)).show(mActivity);
                CheckUpdateVersionHelper.checkUpdateManual(mActivity);
                break;
            case R.id.btn_logout:
                loginOut();
                break;
            case R.id.ll_fencheng:
                startActivity(new Intent(getContext(), RateActivity.class));
                break;
            case R.id.ll_room_fencheng:
                startActivity(new Intent(getContext(), RoomRateActivity.class));
                break;
            case R.id.ll_dengji:
                startActivity(new Intent(getContext(), MyLevelActivity.class));
                break;
            case R.id.ll_noble:
                startActivity(new Intent(getContext(), NobleActivity.class));
                break;
            case R.id.ll_task:
                startActivity(new Intent(getContext(), TaskActivity.class));
                break;
            case R.id.ll_kanguowode:
                startActivity(new Intent(getContext(), VisitorActivity.class));
                break;
            case R.id.ll_performance:
                startActivity(new Intent(getContext(), MyPerformanceActivity.class));
                break;
            case R.id.ll_help:
                String url = ApiUtils.getApiHelpIndex();
                // Help opens in the shared in-app web view with the URL from ApiUtils.
                MyWebView.getInstance().setTitle("使用帮助").setUrl(url).show(getActivity());
                break;
        }
    }

    /**
     * 采用默认配置启动图片选择与剪裁
     */
    private void pickAndCrop() {
        // The cropped bitmap is delivered to onImageCropCompleteListener, which starts the upload.
        AndroidImagePicker.getInstance().pickAndCrop(mActivity, true, 1024, onImageCropCompleteListener);
    }

    /**
     * 设置剪裁功能 后的返回监听方法
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            // The popup stays up through the upload and the background request; MyHandler or a
            // failure branch hides it.
            PopLoading.getInstance().setText("正在保存").show(mActivity);
            uploadPic(bmp);
        }
    };

    /**
     * 图片上传
     */
    private void uploadPic(Bitmap bitmap) {
        // Uploads the bitmap through the shared UploadTaskManager; onSuccess registers the stored
        // file as the background, and onFailure only reports.
        UploadFileTask2 uploadFileTask = new UploadFileTask2(bitmap);
        UploadTaskManager.getInstance().addTask(uploadFileTask, new IUploadCallback() {
            @Override
            public void onSuccess(int totalNum, ArrayList<UploadFile> data) {

                // Success is treated as failure unless the first returned entry has a non-empty
                // file name, since that name is what the background API needs.
                if (data == null || data.isEmpty() || data.get(0) == null || (data.get(0).getFile_name() == null || data.get(0).getFile_name().isEmpty())) {
                    PopLoading.getInstance().hide(mActivity);
                    ToastUtils.getInstance().showToast(mActivity, "上传文件失败");
                    return;
                }
                // The server file name is passed to the background-create API, which links it to
                // the user.
                String url = ApiUtils.getApiBackgroundCreate("&filename=" + data.get(0).getFile_name());
                JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The response body is not inspected here; receiving it posts
                            // MESSAGE_REFRESH_DATA so MyHandler hides the popup and reloads the
                            // page with the new background.
                            handler.sendEmptyMessage(MESSAGE_REFRESH_DATA);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error hides the popup without a message, and changeConver has
                        // already been cleared, so the next onResume reloads as usual.
                        PopLoading.getInstance().hide(mActivity);
                    }
                });
                objectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance().getRequestQueue().add(objectRequest);
            }

            @Override
            public void onFailure(int requestCode, int result, int errorCode) {
                PopLoading.getInstance().hide(mActivity);
                ToastUtils.getInstance().showToast(mActivity, "未知错误，保存失败");
            }
        });
    }

    private void showInvite() {
        // Full-screen dialog for entering an inviter code; the close icon and the root view both
        // dismiss it, and the finish button saves.
        final Dialog inviteDialog = new Dialog(getContext(), R.style.Dialog_Fullscreen);
        final ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.set_invite_num, null);

        final EditText et_inviteNum = contentView.findViewById(R.id.invitateEt);
        Button button = contentView.findViewById(R.id.btn_invite_finish);

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteDialog.dismiss();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before both the empty check and the save, so whitespace-only
                // text counts as empty and shows "不可为空".
                if (!TextUtils.isEmpty(et_inviteNum.getText().toString().trim())) {
                    saveInvite(et_inviteNum.getText().toString().trim());
                    inviteDialog.dismiss();
                } else {
                    ToastUtils.getInstance().showToast(getContext(), "不可为空");
                }
            }
        });

        inviteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Clearing these flags lets the dialog window take focus and the soft keyboard, which the
        // EditText needs.
        inviteDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // requestWindowFeature must come before setContentView, or Android throws.
        inviteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inviteDialog.setContentView(contentView);
        inviteDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        // The keyboard starts hidden and is opened in onShow once the window exists; resize mode
        // keeps the content above it.
        inviteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closes the keyboard whenever the dialog goes away, whether through the button,
                // the close icon, the background, the back key or an outside touch.
                OtherUtils.hideSoftInputFromWindow(et_inviteNum);
            }
        });
        inviteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                OtherUtils.showSoftInputFromWindow(et_inviteNum);
            }
        });
        inviteDialog.setCancelable(true);
        inviteDialog.setCanceledOnTouchOutside(true);
        inviteDialog.show();
    }

    private void saveInvite(String inviteNum) {
        PopLoading.getInstance().setText("保存中").show(mActivity);
        // Saves the code through the user-set API under key "inviter".
        String inviteUrl = ApiUtils.getApiUserSet("&key=inviter&value=" + inviteNum);
        JsonObjectRequest inviteRequest = new JsonObjectRequest(inviteUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(mActivity);
                    // Data is reloaded and a success toast shown only when
                    // MySingleton.showErrorCode returns false for the response.
                    if (!MySingleton.showErrorCode(mActivity, response)) {
                        initData();
                        OtherUtils.showToastwithPic(mActivity, R.drawable.jiaohu_tips_chenggong_icon, getResources().getString(R.string.setting_success));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(mActivity);
            }
        });
        inviteRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(inviteRequest);
    }

    /**
     * 退出登录
     */
    private void loginOut() {
        PopConfirmView.getInstance()
                .setTitle("退出")
                .setText("你是否要退出你当前的账户？")
                .setNoText("取消")
                .setYesText("退出登录")
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While a room is kept floating, the room is left, the floating layer
                        // closed and the flag cleared before the session is reset below.
                        if (RoomController.getInstance().isNeedFloat()) {
                            RoomController.getInstance().logoutBeforeRoom();
                            RoomController.getInstance().setClose(true);
                            FloatingLayer.getInstance(MyApplication.applicationContext).close();
                            RoomController.getInstance().setNeedFloat(false);
                        }
                        ChatRepository.getInstance().setLoadingData(false);//退出登录，恢复消息加载状态
                        MyApplication.getInstance().removeHeartBeat();
                        //删除信鸽推送绑定
                        XGPushManager.delAccount(MyApplication.applicationContext, String.valueOf(PreferenceManager.getInstance().getUserId()));
                        // Clearing id, token and gender in preferences ends the stored session.
                        PreferenceManager.getInstance().setUserId(0);
                        PreferenceManager.getInstance().setUserToken("");
                        PreferenceManager.getInstance().setUserGender(0);
                        MqttReceiver.getInstance().close();
                        // The main screen is finished only when it hosts this fragment, so
                        // pressing back from the login screen does not return to it.
                        if (mActivity instanceof MainActivity) {
                            mActivity.finish();
                        }
                        Intent intent = new Intent(getContext(), LoginActivity2.class);
                        // NEW_TASK lets the login screen start on its own, since the host activity
                        // may already be finishing.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .show(mActivity);
    }

    /**
     * Handles only MESSAGE_REFRESH_DATA, which it turns into a popup hide and a full reload; any
     * other what code is ignored.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH_DATA:
                    PopLoading.getInstance().hide(mActivity);
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both scroll methods check for null because the scroll view exists only after initView has
     * run; the post delays the jump until the view's message queue processes it.
     */
    public void scrollTop() {
        if (scroll_view != null) {
            scroll_view.post(new Runnable() {
                @Override
                public void run() {
                    // fling(0) replaces any fling in progress, so momentum does not carry the page
                    // away from the top after the jump.
                    scroll_view.fling(0);
                    scroll_view.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Same as scrollTop but animates to the top instead of jumping there.
     */
    public void smoothScrollTop() {
        if (scroll_view != null) {
            scroll_view.post(new Runnable() {
                @Override
                public void run() {
                    scroll_view.fling(0);
                    scroll_view.smoothScrollTo(0, 0);
                }
            });
        }
    }
}
