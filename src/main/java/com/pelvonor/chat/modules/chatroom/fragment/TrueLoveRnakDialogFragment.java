/*
 * Shows a bottom-sheet dialog with one host's fan club ranking, where the host is the "uid"
 * argument and each uid-based request is skipped when that argument is absent or 0. Opening the
 * view starts two Volley requests: one decides whether the join bar or the current user's own
 * ranking row is shown, and the other fills the list and the own-row views, or the empty-state
 * stub on failure or an empty list. After confirmation, the join and renewal texts both send the
 * same join-or-renew request. On success that request swaps the layouts, refreshes the badge
 * button and reloads the ranking. All callbacks write to the view fields bound in onCreateView,
 * which starts its requests only after binding them.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupRule;
import com.pelvonor.chat.model.JoinStatusData;
import com.pelvonor.chat.model.OpenFansGroupData;
import com.pelvonor.chat.model.TrueLoveRankData;
import com.pelvonor.chat.modules.chatroom.adapter.TrueLoveRankAdapter;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Handles its own clicks; onClick dispatches on view id for the rule, badge, join and renewal
 * texts wired in onCreateView.
 */
@SuppressLint("ValidFragment")
public class TrueLoveRnakDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Context from the constructor, passed to the adapter, toasts and MySingleton.showErrorCode.
     */
    private Context context;
    private ViewStub mErrorView;
    /**
     * Holds the view the error stub inflated to, so setErrorFData inflates the stub only once.
     */
    private View mErrorInflated;
    /**
     * The join bar and mSelfRankLayout are kept mutually exclusive: each response that touches
     * them shows one and hides the other.
     */
    private View mJoinLayout;
    private TextView mTextJoin;
    private View mSelfRankLayout;
    private TextView mTextRule;
    private RecyclerView mRecyclerView;
    private TextView mTextBadge, mTextRenewalFee;

    /**
     * Views of the current user's own ranking row, all filled by setSelfData from that user's
     * entry in the ranking list.
     */
    private RelativeLayout relative_level;
    private SimpleDraweeView item_avatar;
    private ThinTextView text_rank;
    private ImageView image_top_three;
    private TextView text_name;
    private RelativeLayout relative_club_level;
    private TextView text_level_name, text_top;
    private TextView text_level, text_end_time;
    private LinearLayout linear_sex_layout;
    private ImageView image_sex;
    private TextView text_age;
    private TextView text_qinmi_num;
    private ImageView image_level;
    /**
     * Club-level progress: current level, next level, percent text and bar.
     */
    private TextView mLiveLevelFrom;
    private TextView mLiveLevelTo;
    private TextView mLiveLevelPercent;
    private ProgressBar mLiveLevelProgress;

    public TrueLoveRnakDialogFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app's dialog theme; it is set in onCreate because DialogFragment reads the
        // style when it creates the dialog.
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog already exists here, so its window is styled before the content is inflated:
        // translucent status bar on KitKat and above, slide animation, and placement at the bottom
        // at full width over a 0.7 dim.
        Window window = getDialog().getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.dimAmount = 0.7f;
            window.setAttributes(windowParams);
        }
        // Inflated with attachToRoot false; the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_list_fans_group, container, false);
        // The empty/error stub is only looked up here; setErrorFData inflates it lazily.
        if (mErrorView == null) {
            mErrorView = view.findViewById(R.id.error_empty);
        }
        mJoinLayout = view.findViewById(R.id.join_layout);
        mTextJoin = view.findViewById(R.id.text_join);
        text_top = view.findViewById(R.id.text_top);
        mSelfRankLayout = view.findViewById(R.id.include);
        mTextRule = view.findViewById(R.id.text_rule);
        mRecyclerView = view.findViewById(R.id.recyclerView_fans_list);
        mTextBadge = view.findViewById(R.id.text_badge);
        mTextRenewalFee = view.findViewById(R.id.text_renewal_fee);

        relative_level = view.findViewById(R.id.relative_level);
        item_avatar = view.findViewById(R.id.item_avatar);
        text_rank = view.findViewById(R.id.text_rank);
        image_top_three = view.findViewById(R.id.image_top_three);
        text_name = view.findViewById(R.id.text_name);
        relative_club_level = view.findViewById(R.id.relative_club_level);
        text_level_name = view.findViewById(R.id.text_level_name);
        text_level = view.findViewById(R.id.text_level);
        linear_sex_layout = view.findViewById(R.id.linear_sex_layout);
        image_sex = view.findViewById(R.id.image_sex);
        text_age = view.findViewById(R.id.text_age);
        text_qinmi_num = view.findViewById(R.id.text_qinmi_num);
        text_end_time = view.findViewById(R.id.text_end_time);
        image_level = view.findViewById(R.id.image_level);

        mLiveLevelFrom = view.findViewById(R.id.room_live_level_from);
        mLiveLevelTo = view.findViewById(R.id.room_live_level_to);
        mLiveLevelPercent = view.findViewById(R.id.room_live_level_percent);
        mLiveLevelProgress = view.findViewById(R.id.room_live_level_progress);


        // All four action texts route to onClick below.
        mTextRule.setOnClickListener(this);
        mTextBadge.setOnClickListener(this);
        mTextJoin.setOnClickListener(this);
        mTextRenewalFee.setOnClickListener(this);

        // Both requests run concurrently and fill separate views, so their callbacks may arrive in
        // either order.
        getJoinStatus();
        getTrueLoveRank();

        return view;
    }


    @Override
    public void onStart() {
        // Width is forced to the screen width before super.onStart(), which is where
        // DialogFragment shows the dialog.
        getDialog().getWindow().getAttributes().width = getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        super.onStart();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause means the dialog does not stay open once the screen goes to the
        // background.
        this.dismiss();
    }

    //查询是否加入粉丝团
    private void getJoinStatus() {
        if (getArguments() == null)
            return;
        // Bundle.getLong returns 0 for a missing key, so a missing or zero uid both end below
        // without any request.
        final long uid = getArguments().getLong("uid");
        if (uid == 0)
            return;
        // Asks for two user-info fields in one request, separated by '|', for the host uid.
        String url = ApiUtils.getApiUserInfo("join_club_data|join_club_button_text&uid=" + uid);

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode reports an error, the layouts are left as inflated.
                    if (MySingleton.showErrorCode(context, response))
                        return;
                    JoinStatusData joinStatusData = JSON.parseObject(response.toString(), JoinStatusData.class);
                    // An empty button text means the user has already joined, so the own-rank row
                    // and badge button are shown; any other text becomes the label of the join
                    // button.
                    if (TextUtils.isEmpty(joinStatusData.getJoin_club_button_text())) { //已加入
                        mJoinLayout.setVisibility(View.GONE);
                        mSelfRankLayout.setVisibility(View.VISIBLE);
                        setBadgeStatus(joinStatusData.getJoin_club_data().getBadge());
                    } else {
                        mJoinLayout.setVisibility(View.VISIBLE);
                        mSelfRankLayout.setVisibility(View.GONE);
                        mTextJoin.setText(joinStatusData.getJoin_club_button_text());
                    }
                } catch (Exception e) {
                    // A parse failure, or a missing join_club_data on the joined branch, is only
                    // logged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network failure leaves both layouts as inflated.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5000 ms initial timeout, up to 3 retries, default backoff; the same policy is used for
        // every request in this class.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    //获取粉丝团排行榜
    private void getTrueLoveRank() {
        if (getArguments() == null)
            return;
        final long uid = getArguments().getLong("uid");
        if (uid == 0)
            return;
        // type=club selects the club ranking for this host.
        String url = ApiUtils.getApiRankListForRoom("&type=club&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Unlike getJoinStatus, an error response here replaces the list with the
                    // error stub.
                    if (MySingleton.showErrorCode(context, response)) {
                        setErrorFData("获取数据失败，请稍后再试", R.drawable.wudongtai_bg);
                        return;
                    }
                    TrueLoveRankData trueLoveRankData = JSON.parseObject(response.toString(), TrueLoveRankData.class);

                    // An empty list shows the inactive-members hint instead of an empty
                    // RecyclerView; a null list throws and falls to the catch, which shows the
                    // failure text.
                    if (trueLoveRankData.getList().size() == 0) {
                        setErrorFData("真爱团员不是很活跃,赶紧去互动吧~", R.drawable.wudongtai_bg);
                        return;
                    }
                    // Adapter and layout manager are created on each load, so the reload after
                    // joining replaces the old adapter rather than appending to it.
                    mRecyclerView.setHasFixedSize(true);
                    final TrueLoveRankAdapter adapter = new TrueLoveRankAdapter(context);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mRecyclerView.setAdapter(adapter);
                    final List<TrueLoveRankData.ListBean> list = trueLoveRankData.getList();
                    // setSelfData must run before the removal loop below, because it searches the
                    // same entries for the current user's row.
                    setSelfData(trueLoveRankData.getList());
                    // Scans from the end and removes only the last entry whose uid equals the
                    // logged-in user id, keeping that user out of the list of other members; a
                    // non-numeric uid throws and shows the failure text.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (Integer.valueOf(trueLoveRankData.getList().get(i).getUid()) == PreferenceManager.getInstance().getUserId()) {
                            list.remove(i);
                            break;
                        }
                    }
                    adapter.addAll(list);
                    return;
                } catch (Exception e) {
                    // Any parse or binding exception, including those thrown from setSelfData
                    // outside its own try, ends in the same failure state.
                    setErrorFData("获取数据失败，请稍后再试", R.drawable.wudongtai_bg);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setErrorFData("获取数据失败，请稍后再试", R.drawable.wudongtai_bg);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Finds the current user's entry the same way the caller removes it, last match first; if the
     * user is not in the list, no own-row view is changed.
     */
    private void setSelfData(List<TrueLoveRankData.ListBean> selfData) {
        TrueLoveRankData.ListBean list = null;
        for (int i = selfData.size() - 1; i >= 0; i--) {
            if (Integer.valueOf(selfData.get(i).getUid()) == PreferenceManager.getInstance().getUserId()) {
                list = selfData.get(i);
                break;
            }
        }
        if (list != null) {
            try {
                // Current level n and next level n + 1 go through the same format string; e.g.
                // club level "3" shows level 3 to level 4, and percent "42.7" shows "42.7%" with
                // the bar at 42 after truncation. A failure here is caught locally so the rest of
                // the row is still filled.
                mLiveLevelFrom.setText(String.format(getContext().getResources().getString(R.string.homepage_level), Integer.valueOf(list.getJoin_club_data().getClub_level())));
                mLiveLevelTo.setText(String.format(getContext().getResources().getString(R.string.homepage_level), Integer.valueOf(list.getJoin_club_data().getClub_level()) + 1));
                mLiveLevelPercent.setText(list.getJoin_club_data().getPercent() + "%");
                double v = Double.parseDouble(list.getJoin_club_data().getPercent());
                mLiveLevelProgress.setProgress((int) v);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (list.getText() != null)
                text_top.setText(list.getText());
            item_avatar.setImageURI(OtherUtils.getFileUrl(list.getAvatar()));
            // Ranks "1" to "3" show a medal image instead of the number; other ranks hide the
            // image and show the rank text. A null rank throws out to the caller's catch.
            if (list.getRank().equals("1")) {
                image_top_three.setVisibility(View.VISIBLE);
                image_top_three.setImageResource(R.drawable.phb_diyi);
            } else if (list.getRank().equals("2")) {
                image_top_three.setVisibility(View.VISIBLE);
                image_top_three.setImageResource(R.drawable.pab_dier);
            } else if (list.getRank().equals("3")) {
                image_top_three.setVisibility(View.VISIBLE);
                image_top_three.setImageResource(R.drawable.phb_disan);
            } else {
                image_top_three.setVisibility(View.GONE);
                text_rank.setText(list.getRank());
            }
            text_name.setText(list.getTitle());
            // Club level "0" hides the level badge; any other level picks its background through
            // ImageRes.
            if (list.getJoin_club_data().getClub_level().equals("0")) {
                relative_level.setVisibility(View.GONE);
            } else {
                relative_level.setVisibility(View.VISIBLE);
                relative_club_level.setBackgroundResource(ImageRes.getClubLevelRes(list.getJoin_club_data().getClub_level()));
            }
            text_level_name.setText(list.getJoin_club_data().getName());
            text_level.setText(list.getJoin_club_data().getClub_level());
            text_end_time.setText(list.getText2());
            // Gender "2" takes the nv drawables, every other value the nan ones.
            if (list.getGender().equals("2")) {
                linear_sex_layout.setBackgroundResource(R.drawable.nv_bg);
                image_sex.setBackgroundResource(R.drawable.nv);
            } else {
                linear_sex_layout.setBackgroundResource(R.drawable.nan_bg);
                image_sex.setBackgroundResource(R.drawable.nan);
            }
            text_age.setText(String.valueOf(list.getAge()));
            if (list.getText() != null)
                text_qinmi_num.setText(list.getText());
            // Wealth level is clamped to the last index of the resource table, so a level beyond
            // the table, e.g. 15 with 10 entries, uses index 9.
            int resId = ImageRes.imageWealthRes[Math.min(Integer.valueOf(list.getWealth_level()), ImageRes.imageWealthRes.length - 1)];
            image_level.setImageResource(resId);

        }

    }

    //戴徽章
    private void setBadgeStatus(String badge) {
        // Badge "0" means not worn and leaves the button as a prompt; any other value, null
        // included since "0".equals is used, shows the worn state and disables the button.
        if ("0".equals(badge)) {
            mTextBadge.setText("佩戴徽章");
            mTextBadge.setTextColor(getResources().getColor(R.color.mainColor));
            mTextBadge.setBackgroundResource(R.drawable.shape_stroke_2_red);
        } else {
            mTextBadge.setText("已戴徽章");
            mTextBadge.setTextColor(getResources().getColor(R.color.mainColor_B3));
            mTextBadge.setBackgroundResource(R.drawable.shape_stroke_2_red_qian);
            mTextBadge.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Join and renewal open the same confirm popup with different wording; both confirm
        // actions call joinOrRenewalFee, which does not distinguish the two.
        switch (v.getId()) {
            case R.id.text_badge: //佩戴徽章
                setBadge();
                break;
            case R.id.text_join: //开通
                PopConfirmView.getInstance().setTitle("开通").setText("是否开通真爱团?").setNoText("取消").setYesText("确定").setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinOrRenewalFee();
                    }
                }).show(getActivity());
                break;
            case R.id.text_renewal_fee: //续费
                PopConfirmView.getInstance().setTitle("续费").setText("是否续费真爱团?").setNoText("取消").setYesText("确定").setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinOrRenewalFee();
                    }
                }).show(getActivity());
                break;
            case R.id.text_rule: //规则
                // The rule text is fetched on every tap rather than cached.
                getFansGroupRule();
                break;
        }
    }

    //get规则
    private void getFansGroupRule() {
        // Requests the club intro text; unlike the other requests it does not use the uid
        // argument.
        String url = ApiUtils.getApiUserInfo("club_intro");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(context, response)) {
                        // On an error response, a failed parse or a network error, the rule link
                        // is hidden, so it cannot be tapped again while this dialog is open.
                        mTextRule.setVisibility(View.GONE);
                        return;
                    }
                    FansGroupRule fansGroupRule = JSON.parseObject(response.toString(), FansGroupRule.class);
                    // Shows the intro in a rule dialog titled "规则".
                    new RankRuleDialog(getActivity(), fansGroupRule.getClub_intro().getIntro(), "规则").show();
                } catch (Exception e) {
                    mTextRule.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mTextRule.setVisibility(View.GONE);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void joinOrRenewalFee() { //加入或续费
        if (getArguments() == null)
            return;
        final long uid_host = getArguments().getLong("uid");
        if (uid_host == 0)
            return;
        // The same endpoint joins or renews, keyed by the host uid as to_uid.
        String url = ApiUtils.joinOrRenewalFee("&to_uid=" + uid_host);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(context, response))
                        return;
                    OpenFansGroupData openFansGroupData = JSON.parseObject(response.toString(), OpenFansGroupData.class);
                    // Only status "ok" changes the UI; any other status is silently ignored.
                    if (openFansGroupData.getStatus().equals("ok")) {
                        mJoinLayout.setVisibility(View.GONE);
                        mSelfRankLayout.setVisibility(View.VISIBLE);
                        // On success the own-rank row replaces the join bar, the badge button
                        // reflects the returned badge, and the ranking is fetched again to include
                        // the new member.
                        setBadgeStatus(openFansGroupData.getBadge());
                        getTrueLoveRank();
                        // When the host is the room currently open, the live room's action list is
                        // told of the new club member; the room id is parsed as a long, and a
                        // non-numeric id throws into the catch after the UI has already been
                        // updated.
                        if (openFansGroupData.getStatus().equals("ok") && uid_host == Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId())) {
                            if (RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter() != null) {
                                RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomActionList().addClubScuess();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only network failures reach the user as a toast; server error codes go through
                // showErrorCode.
                ToastUtils.getInstance().showToast(context, "网络异常,请稍后重试");
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setBadge() {
        if (getArguments() == null)
            return;
        final long uid = getArguments().getLong("uid");
        if (uid == 0)
            return;
        // Asks the server to wear this host's club badge.
        String url = ApiUtils.setBadge("&to_uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Checks status directly rather than through showErrorCode; on "ok" the button
                    // takes the same worn, disabled look as setBadgeStatus.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        mTextBadge.setText("已戴徽章");
                        mTextBadge.setTextColor(getResources().getColor(R.color.mainColor_B3));
                        mTextBadge.setBackgroundResource(R.drawable.shape_stroke_2_red_qian);
                        mTextBadge.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failure leaves the button enabled, so it can be tapped again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setErrorFData(String tips, int resId) {
        // Inflated once and reused, because a ViewStub can only be inflated once; later calls just
        // replace the image and text.
        if (mErrorInflated == null)
            mErrorInflated = mErrorView.inflate();
        View inflate = mErrorInflated;
        ImageView newErrorImage = inflate.findViewById(R.id.new_error_image);
        newErrorImage.setBackgroundResource(resId);
        TextView newErrorTv = inflate.findViewById(R.id.new_error_tv);
        newErrorTv.setText(tips);
        // After inflation, ViewStub.setVisibility applies to the inflated view, so this shows the
        // error layout on every call.
        mErrorView.setVisibility(View.VISIBLE);
    }
}
