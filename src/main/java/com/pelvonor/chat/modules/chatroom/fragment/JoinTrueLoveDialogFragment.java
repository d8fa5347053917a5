/*
 * Shows a bottom-anchored dialog with one user's profile card and fan-club join option, keyed by
 * the long "uid" in the fragment arguments. onCreateView reads mIsAnchor to pick anchor or viewer
 * mode, so setIsAnchor must be called before the dialog is shown. Viewer mode also requests the
 * join-button text. Both modes request profile fields, which setData writes into the views. Clicks
 * lead to the join request (after a confirm popup), the rule dialog, the rank dialog or the user's
 * homepage; the dialog dismisses itself on pause.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupRule;
import com.pelvonor.chat.model.JoinStatusData;
import com.pelvonor.chat.model.OpenFansGroupData;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class JoinTrueLoveDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Set only by the one-argument constructor; an instance made with the no-argument constructor
     * has it null, and that null is what the response callbacks pass to MySingleton and
     * ToastUtils.
     */
    private Context context;
    private ImageView image_level_one;
    private ImageView image_level_two;
    private TextView text_club_name;
    private LinearLayout linear_sex_layout;
    private ImageView image_sex;
    private TextView text_age;
    private SimpleDraweeView imageView_avatar;
    private TextView text_info;
    private TextView text_nickname;
    private TextView text_bottom_btn;

    /**
     * Called after any join response that passes MySingleton.showErrorCode, whether or not its
     * status is "ok".
     */
    private onJoinScuessListener mOnJoinScuessListener;

    private View mJoinLayout;
    private TextView text_privilege;
    /**
     * Read in onCreateView and onClick; a change after the view is built does not re-run the
     * layout choice.
     */
    private boolean mIsAnchor;

    public void setOnJoinScuessListener(onJoinScuessListener onJoinScuessListener) {
        mOnJoinScuessListener = onJoinScuessListener;
    }

    public JoinTrueLoveDialogFragment(Context context) {
        this.context = context;
    }

    public JoinTrueLoveDialogFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so the style is in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // The translucent status bar flag exists only from KitKat on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {//透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            // Anchors the window to the bottom edge at full width and content height, dimming what
            // lies behind to 70 percent.
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.7f;
            window.setAttributes(params);
        }

        View view = inflater.inflate(R.layout.dialog_no_join_fans_group, container, false);
        // Holds the bottom button. Its visibility is set here by mode, and the join-condition
        // response may change it again.
        mJoinLayout = view.findViewById(R.id.join_layout);
        text_bottom_btn = (TextView) view.findViewById(R.id.text_bottom_btn);
        text_privilege = (TextView) view.findViewById(R.id.text_privilege);
        text_club_name = (TextView) view.findViewById(R.id.text_club_name);
        text_bottom_btn.setOnClickListener(this);
        view.findViewById(R.id.image_fans_group).setOnClickListener(this);
        view.findViewById(R.id.text_rule).setOnClickListener(this);
        view.findViewById(R.id.image_rank).setOnClickListener(this);
        view.findViewById(R.id.relative_homepage).setOnClickListener(this);

        ImageView imageFansGroup = (ImageView) view.findViewById(R.id.image_fans_group);
        // Anchor mode hides the join area and makes no join-condition request. Viewer mode shows
        // it first, so it stays visible if that request fails.
        if (mIsAnchor) {
            text_privilege.setText("专属特权");
            imageFansGroup.setBackgroundResource(R.drawable.zhubo_banner);
            mJoinLayout.setVisibility(View.GONE);
        } else {
            text_privilege.setText("开通享专属特权");
            imageFansGroup.setBackgroundResource(R.drawable.fensituan_yonghubanner);
            mJoinLayout.setVisibility(View.VISIBLE);
            getJoinCondition();
        }
        imageView_avatar = (SimpleDraweeView) view.findViewById(R.id.imageView_avatar);
        text_nickname = (TextView) view.findViewById(R.id.text_nickname);
        image_level_one = (ImageView) view.findViewById(R.id.image_level_one);
        image_level_two = (ImageView) view.findViewById(R.id.image_level_two);
        linear_sex_layout = (LinearLayout) view.findViewById(R.id.linear_sex_layout);
        image_sex = (ImageView) view.findViewById(R.id.image_sex);
        text_age = (TextView) view.findViewById(R.id.text_age);
        text_info = (TextView) view.findViewById(R.id.text_info);
        // Both requests are asynchronous, and Volley delivers their responses on the main thread
        // after this method returns. By then every view field used by the callbacks has been
        // assigned.
        getUserInfo();
        return view;
    }

    /**
     * An absent "uid" key reads as 0 from getLong, so missing arguments, a missing key and a zero
     * uid all skip the request. Empty button text in the reply hides the join area; non-empty text
     * becomes the button label. Network errors are ignored, so the area keeps whatever visibility
     * onCreateView gave it.
     */
    private void getJoinCondition() {
        if (getArguments() == null) {
            return;
        }
        final long uid = getArguments().getLong("uid");
        if (uid == 0) {
            return;
        }
        String url = ApiUtils.getApiUserInfo("join_club_data|join_club_button_text&uid=" + uid);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(context, response))
                                return;

                            JoinStatusData joinStatusData = JSON.parseObject(response.toString(), JoinStatusData.class);
                            if (TextUtils.isEmpty(joinStatusData.getJoin_club_button_text())) {
                                mJoinLayout.setVisibility(View.GONE);
                            } else {
                                mJoinLayout.setVisibility(View.VISIBLE);
                                text_bottom_btn.setText(joinStatusData.getJoin_club_button_text());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // The timeout starts at 5 s, with up to 3 retries. With Volley's default multiplier of 1
        // each retry adds the current timeout to itself, so the attempts wait 5, 10, 20 and 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Asks the user-info endpoint for a pipe-separated list of profile fields for the uid and
     * hands the parsed User to setData. Errors are shown through getActivity() rather than
     * context.
     */
    private void getUserInfo() {
        if (getArguments() == null) {
            return;
        }
        final long uid = getArguments().getLong("uid");
        if (uid == 0) {
            return;
        }
        String url = ApiUtils.getApiUserInfo("nickname|avatar|uid|sign|wealth_level|live_level|wealth_level|live_level|remark_name|in_club_name|intro_text|age|gender&uid=" + uid);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(getActivity(), response))
                                return;
                            User userInfo = JSON.parseObject(response.toString(), User.class);
                            JoinTrueLoveDialogFragment.this.setData(userInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Writes the level badges, club name, gender badge, age, avatar, nickname and info line from
     * one parsed User.
     */
    private void setData(User userInfo) {

        int liveLevel = userInfo.getLive_level();
        int wealthLevel = userInfo.getWealth_level();

        // Indexes past the end are clamped to the last entry. For example, with a 50-entry array,
        // level 72 uses index 49.
        int liveLevelRes = ImageRes.imageLiveLevelRes[Math.min(liveLevel, ImageRes.imageLiveLevelRes.length - 1)];
        int wealthLevelRes = ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)];
        image_level_one.setImageResource(liveLevelRes);
        image_level_two.setImageResource(wealthLevelRes);
        text_club_name.setText(userInfo.getIn_club_name());

        // Only gender 2 selects the nv drawables; any other value, 0 included, gets the nan ones.
        if (userInfo.getGender() == 2) {
            linear_sex_layout.setBackgroundResource(R.drawable.nv_bg);
            image_sex.setBackgroundResource(R.drawable.nv);
        } else {
            linear_sex_layout.setBackgroundResource(R.drawable.nan_bg);
            image_sex.setBackgroundResource(R.drawable.nan);
        }
        text_age.setText(String.valueOf(userInfo.getAge()));
        imageView_avatar.setImageURI(OtherUtils.getFileUrl(userInfo.getAvatar()));
        // An empty or null nickname becomes an empty string.
        text_nickname.setText(TextUtils.isEmpty(userInfo.getNickname()) ? "" : userInfo.getNickname());
        // A non-empty remark name takes priority over the signature.
        text_info.setText(TextUtils.isEmpty(userInfo.getRemark_name()) ? userInfo.getSign() : userInfo.getRemark_name());
    }

    @Override
    public void onStart() {
        // The width and gravity are written before super.onStart(), because that call is where
        // DialogFragment shows the dialog.
        getDialog().getWindow().getAttributes().width = getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the dialog, so it is not shown again on return.
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_bottom_btn:
                // Joining is offered only in viewer mode. The request is sent only when the
                // popup's yes button is pressed.
                if (!mIsAnchor) {
                    PopConfirmView.getInstance().setTitle("开通").setText("是否开通真爱团?").setNoText("取消").setYesText("确定").setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            joinOrRenewalFee();
                        }
                    }).show(getActivity());
                }
                break;
            case R.id.text_rule:
                getFansGroupRule();
                break;
            case R.id.image_rank:
                // Dismisses first, then opens the rank dialog for the same uid with the "club"
                // flag and index 2 in its arguments.
                dismiss();
                long uid = getArguments().getLong("uid");
                if (uid == 0) {
                    return;
                }
                RoomRankDialog roomRankDialog = new RoomRankDialog();
                Bundle bundle = new Bundle();
                bundle.putLong("uid", uid);
                bundle.putBoolean("club", true);
                bundle.putInt("index", 2);
                roomRankDialog.setArguments(bundle);
                roomRankDialog.show(getActivity().getSupportFragmentManager(), "");
                break;
            case R.id.relative_homepage:
                dismiss();
                if (getArguments() == null) {
                    return;
                }
                long user_id = getArguments().getLong("uid");
                if (user_id == 0) {
                    return;
                }
                Intent intent = new Intent(getActivity(), HomepageActivity.class);
                // HomepageActivity gets the uid as an int extra, so only the low 32 bits of the
                // long survive the cast.
                intent.putExtra("uid", (int) user_id);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends the join or renewal request for to_uid. When the status is "ok", the room's action
     * list is told through addClubScuess, but only if a room manager exists, its room id equals
     * this uid and a live-room presenter exists. The listener call and the dismiss follow for any
     * non-error response. A network failure shows a toast and leaves the dialog open.
     */
    private void joinOrRenewalFee() {
        if (getArguments() == null) {
            return;
        }
        final long uid = getArguments().getLong("uid");
        if (uid == 0) {
            return;
        }
        String url = ApiUtils.joinOrRenewalFee("&to_uid=" + uid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(context, response))
                                return;
                            OpenFansGroupData openFansGroupData = JSON.parseObject(response.toString(), OpenFansGroupData.class);
                            if (openFansGroupData.getStatus().equals("ok")) {
                                if (RoomController.getInstance().getRoomManager() != null && uid == Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId())
                                        && RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter() != null) {
                                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomActionList().addClubScuess();
                                }
                            }
                            if (mOnJoinScuessListener != null) {
                                mOnJoinScuessListener.onJoinScuess();
                            }

                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.getInstance().showToast(context, "网络异常,请稍后重试");
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Needs no uid. It fetches the club_intro text and shows it in a RankRuleDialog titled with
     * the rule caption.
     */
    private void getFansGroupRule() {
        String url = ApiUtils.getApiUserInfo("club_intro");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(context, response))
                                return;
                            FansGroupRule fansGroupRule = JSON.parseObject(response.toString(), FansGroupRule.class);
                            RankRuleDialog dialog = new RankRuleDialog(getActivity(), fansGroupRule.getClub_intro().getIntro(), "规则");
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Must be called before the dialog is shown, since onCreateView reads the flag only once.
     */
    public void setIsAnchor(boolean isAnchor) {
        mIsAnchor = isAnchor;
    }


    /**
     * Implemented by callers that must react after a join request completes without a server error
     * code.
     */
    public interface onJoinScuessListener {
        void onJoinScuess();
    }
}
