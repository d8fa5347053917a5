/*
 * Fills a RecyclerView with rows of a chat-room fan ranking, one row per
 * RankListBean.RankBean.ListBean. addAll swaps in the whole list. onBindViewHolder then picks each
 * row's rank badge, its follow or reward control, its level icons and which avatar layout to show.
 * Clicks lead out of the list: the row opens HomepageActivity for that user. The live avatar
 * enters a voice room through RoomController and closes an enclosing RoomRankDialog. The reward
 * control calls getPrize on a RoomFansRankFragment. The follow button runs addFav, which marks the
 * entry followed and redraws the list once the server accepts it.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankListBean;
import com.pelvonor.chat.modules.chatroom.fragment.RoomFansRankFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRankDialog;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomFansRankAdapter extends RecyclerView.Adapter<RoomFansRankAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before addAll. After addAll it is the caller's own
     * list object, and addFav writes into it.
     */
    private List<RankListBean.RankBean.ListBean> mDatas = new ArrayList<>();

    private Context context;

    /**
     * May be null. The reward click handlers check it, but the live-avatar click reads its parent
     * fragment directly.
     */
    private BaseLazyFragment mFragment;

    public RoomFansRankAdapter(Context context,BaseLazyFragment fragment) {
        this.context = context;
        mFragment = fragment;
    }

    @Override
    public RoomFansRankAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the layout params resolve.
        return new RoomFansRankAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rank_list_fans_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Replaces rather than appends, then redraws every row. The list must not be null, since
     * getItemCount calls size on it.
     */
    public void addAll(List<RankListBean.RankBean.ListBean> newData) {
        mDatas = newData;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RoomFansRankAdapter.ViewHolder viewHolder, final int position) {
        final RankListBean.RankBean.ListBean info = mDatas.get(position);
        // 第几名
        viewHolder.mNumber.setText(info.getRank());
        // Rank is a string. The "∞" text shows only the mNumberWuxian image and hides the number
        // text and the medal image.
        if ("∞".equals(info.getRank())) {
            viewHolder.mNumber.setVisibility(View.GONE);
            viewHolder.mNumberImage.setVisibility(View.GONE);
            viewHolder.mNumberWuxian.setVisibility(View.VISIBLE);
        }else {
            // Ranks "1", "2" and "3" swap the text for a medal drawable; for example "2" shows
            // pab_dier. Any other rank, such as "7", shows as plain text.
            if ("1".equals(info.getRank())) {
                viewHolder.mNumberImage.setImageResource(R.drawable.phb_diyi);
                viewHolder.mNumber.setVisibility(View.GONE);
                viewHolder.mNumberImage.setVisibility(View.VISIBLE);
            }  else if ("2".equals(info.getRank())) {
                viewHolder.mNumberImage.setImageResource(R.drawable.pab_dier);
                viewHolder.mNumber.setVisibility(View.GONE);
                viewHolder.mNumberImage.setVisibility(View.VISIBLE);
            } else if ("3".equals(info.getRank())) {
                viewHolder.mNumberImage.setImageResource(R.drawable.phb_disan);
                viewHolder.mNumber.setVisibility(View.GONE);
                viewHolder.mNumberImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mNumber.setVisibility(View.VISIBLE);
                viewHolder.mNumberImage.setVisibility(View.GONE);
            }
            // Cleared on every non-"∞" branch so a recycled row that last showed "∞" does not keep
            // that image.
            viewHolder.mNumberWuxian.setVisibility(View.GONE);
        }

        // 性别
        if (info.getGender() == 2) {
            // Only gender 2 gets the nv drawables. Every other value, including 0, falls to the
            // nan ones.
            viewHolder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            viewHolder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            viewHolder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            viewHolder.mSex.setBackgroundResource(R.drawable.nan);
        }
        // 年龄
        viewHolder.mAge.setText(String.valueOf(info.getAge()));
        // 名字
        viewHolder.mName.setText(info.getTitle());
        // 描述
        viewHolder.mDescrible.setText(info.getText());
        // 取决于是否显示按钮
        if (TextUtils.isEmpty(info.getButton_text())) {
            // An empty button text puts the row in follow mode, so both reward controls are
            // hidden.
            viewHolder.mRewardBtn.setVisibility(View.GONE);
            viewHolder.mRewardBtnImage.setVisibility(View.GONE);
            // The signed-in user's own row never offers a follow button.
            if (info.getUid() == PreferenceManager.getInstance().getUserId()) {
                viewHolder.mFavBtn.setVisibility(View.GONE);
            } else {
                // is_fav 0 shows an enabled follow button whose click sends addFav for this row's
                // bound position. Any other value shows the disabled followed state with no new
                // listener.
                if (info.getIs_fav() == 0) {// 未关注
                    // 添加关注
                    displayTextFav(true,viewHolder.mFavBtn);
                    viewHolder.mFavBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addFav(mDatas,position);
                        }
                    });
                } else {
                    displayTextFav(false,viewHolder.mFavBtn);
                }
            }
        } else {
            // In reward mode the rank must be numeric, because Integer.valueOf throws
            // NumberFormatException on text such as "∞". Ranks above 3 get the text button and
            // ranks 1 to 3 get the image button.
            viewHolder.mFavBtn.setVisibility(View.GONE);
            if (Integer.valueOf(info.getRank()) > 3) {
                viewHolder.mRewardBtnImage.setVisibility(View.GONE);
                viewHolder.mRewardBtn.setVisibility(View.VISIBLE);
                // 文字描述
                viewHolder.mRewardBtn.setText(info.getButton_text());
                // 背景色
                viewHolder.mRewardBtn.setBackgroundResource("1".equals(info.getButton_click()) ? R.drawable.btn_ff623c_corners4_bg : R.drawable.btn_66ff623c_corners4_bg);
                // 文字颜色
                viewHolder.mRewardBtn.setTextColor(("1".equals(info.getButton_click()) ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.white60)));
                // Only button_click "1" enables the button with a solid background and white text.
                // Any other value, null included since the "1".equals form never throws, gives the
                // faded 66ff623c background, white60 text and a disabled button.
                viewHolder.mRewardBtn.setEnabled("1".equals(info.getButton_click()));
                viewHolder.mRewardBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPrize is reached only when the fragment is a RoomFansRankFragment. A
                        // null or other fragment makes the click do nothing.
                        if (mFragment != null) {
                            if (mFragment instanceof RoomFansRankFragment) {
                                ((RoomFansRankFragment)mFragment).getPrize(info.getRank());
                            }
                        }
                    }
                });
            } else {
                // 图片
                viewHolder.mRewardBtnImage.setImageResource("1".equals(info.getButton_click()) ? R.drawable.phb_lingqu : R.drawable.phb_lingquguole);
                // Same rule as the text button: "1" shows phb_lingqu and is clickable, anything
                // else shows phb_lingquguole and is disabled.
                viewHolder.mRewardBtnImage.setEnabled("1".equals(info.getButton_click()));
                viewHolder.mRewardBtnImage.setVisibility(View.VISIBLE);
                viewHolder.mRewardBtn.setVisibility(View.GONE);
                viewHolder.mRewardBtnImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFragment != null) {
                            if (mFragment instanceof RoomFansRankFragment) {
                                ((RoomFansRankFragment) mFragment).getPrize(info.getRank());
                            }
                        }
                    }
                });
            }
        }

        // 财富等级
        int level = info.getWealth_level();
        // Math.min clamps only the top end, so a level past the table reuses the last icon. For
        // example, a table of 10 with level 15 gives index 9.
        int resId = ImageRes.imageWealthRes[Math.min(level, ImageRes.imageWealthRes.length - 1)];
        viewHolder.mLevel.setImageResource(resId);

        // 贵族等级
        if (!TextUtils.isEmpty(info.getNoble_level())) {
            // Noble level n maps to imageNoble[n - 1], so level 1 uses index 0. An empty string or
            // a value of 0 or less hides the icon.
            if (Integer.valueOf(info.getNoble_level()) > 0) {
                viewHolder.mNoble.setVisibility(View.VISIBLE);
                viewHolder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(info.getNoble_level()) - 1]);
            } else {
                viewHolder.mNoble.setVisibility(View.GONE);
            }
        } else {
            viewHolder.mNoble.setVisibility(View.GONE);
        }

        // 从参数中区分用户是否处于直播中
        final String room_id = info.getIn_room();
        String isLive = info.getIs_live();
        // An empty or "0" in_room means the user is not in a room, so the plain avatar shows.
        // Otherwise the living layout shows the same avatar with a status label.
        if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) { //不在房间中
            viewHolder.mAvatar.setVisibility(View.VISIBLE);
            viewHolder.mAvatar.setImageURI(OtherUtils.getFileUrl(info.getAvatar()));
            viewHolder.mLivingLayout.setVisibility(View.GONE);
        } else {
            viewHolder.mAvatar.setVisibility(View.GONE);
            viewHolder.mLivingLayout.setVisibility(View.VISIBLE);
            viewHolder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(info.getAvatar()));
            // Within a room, an empty or "0" is_live gives the "in room" label and any other
            // number gives the "live" label.
            if (TextUtils.isEmpty(isLive) || Integer.valueOf(isLive) == 0) { //房间中，未直播
                viewHolder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            } else {
                viewHolder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            }
        }

        // 点击listItem进入个人详情页面
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen receives the row's user id under the "uid" extra.
                if (context != null) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", info.getUid());
                    context.startActivity(intent);
                }
            }
        });

        // 点击房间图片进入该直播间
        viewHolder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    // The user's own row opens their own room with no room id. For anyone else,
                    // the room covers are stored on the RoomController singleton before the room
                    // is started with the captured room_id.
                    if (PreferenceManager.getInstance().getUserId() == info.getUid()) {
                        RoomController.getInstance().startVoiceRoom(context); //跳转到自己的房间
                    } else {
                        RoomController.getInstance().setRoom_cover(info.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(info.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(context, room_id); //跳转到其他房间
                    }
                    // 退出对话框
                    if (mFragment.getParentFragment() instanceof RoomRankDialog) {
                        ((RoomRankDialog) mFragment.getParentFragment()).dismiss();
                    }
                }
            }
        });

    }

    /**
     * Sends a follow request through the shared Volley queue. With a null body, JsonObjectRequest
     * issues a GET whose URL carries the target as fuid. On a response without an error code, the
     * entry is marked followed and the list is redrawn.
     */
    private void addFav(final List<RankListBean.RankBean.ListBean> newData, final int position) {
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + newData.get(position).getUid());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A true result means the response carried an error code that
                            // showErrorCode has already reported, so the entry stays unfollowed.
                            if (MySingleton.showErrorCode(context, response)) {
                                return;
                            }
                            // Writes into the list and position captured at click time. After the
                            // redraw, bind takes the is_fav 1 branch and shows the disabled
                            // followed state.
                            newData.get(position).setIs_fav(1);
                            notifyDataSetChanged();
                            ToastUtils.getInstance().showToast(context, "关注成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the PopLoading indicator. is_fav is unchanged, so
                // the follow button stays enabled for another try.
                PopLoading.getInstance().hide(context);
            }
        });
        // A 5000 ms timeout with 0 retries means each click sends the follow request at most once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);

    }

    /**
     * Looks up every row view once at creation so bind only sets their state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar;
        private SimpleDraweeView mLivingAvatar;
        private TextView mLivingText;
        private RelativeLayout mLivingLayout;
        private ThinTextView mNumber;
        private ImageView mNumberImage;
        private TextView mName;
        private TextView mDescrible;
        private TextView mRewardBtn;
        private TextView mFavBtn;
        private LinearLayout mSexLayout;
        private ImageView mSex;
        private TextView mAge;
        private ImageView mLevel;
        private ImageView mNoble;
        private ImageView mRewardBtnImage;

        /**
         * The image shown in place of the number when the rank is "∞".
         */
        private ImageView mNumberWuxian;

        public ViewHolder(View itemView) {
            super(itemView);

            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.rank_list_avatar);
            mLevel = (ImageView) itemView.findViewById(R.id.rank_list_level);
            mLivingAvatar = (SimpleDraweeView) itemView.findViewById(R.id.rank_list_avatar_living_avatar);
            mNumber = (ThinTextView) itemView.findViewById(R.id.rank_list_number);
            mNumberImage = (ImageView)itemView.findViewById(R.id.rank_list_number_image);
            mNumberWuxian = (ImageView)itemView.findViewById(R.id.rank_list_number_wuxian);
            mName = (TextView) itemView.findViewById(R.id.rank_list_name);
            mDescrible = (TextView) itemView.findViewById(R.id.rank_list_sub_describle);
            mRewardBtn = (TextView) itemView.findViewById(R.id.rank_list_btn);
            mFavBtn = (TextView) itemView.findViewById(R.id.rank_list_fav);
            mSexLayout = (LinearLayout) itemView.findViewById(R.id.rank_sex_layout);
            mSex = (ImageView) itemView.findViewById(R.id.rank_sex);
            mAge = (TextView) itemView.findViewById(R.id.rank_age);
            mRewardBtnImage = (ImageView)itemView.findViewById(R.id.rank_list_btn_image);

            //直播中、房间中的头像布局
            mLivingLayout = (RelativeLayout) itemView.findViewById(R.id.rank_list_avatar_living);
            mLivingText = (TextView) itemView.findViewById(R.id.rank_list_avatar_living_image);
            // 贵族图标
            mNoble = (ImageView) itemView.findViewById(R.id.rank_list_noble);
        }
    }

    /**
     * isFav true here means not yet followed: the button is enabled with the follow text and
     * full-color stroke and text. False disables it and uses the 40 variants. It always makes the
     * view visible, which undoes the GONE set on the user's own row when a holder is recycled.
     */
    private void displayTextFav(boolean isFav,TextView tvFav) {
        tvFav.setVisibility(View.VISIBLE);
        tvFav.setEnabled(isFav);
        if (isFav) {//未关注
            tvFav.setText(context.getResources().getString(R.string.rank_item_fav));
            tvFav.setBackgroundResource(R.drawable.shape_radius_4_stroke_ff623c);
            tvFav.setTextColor(context.getResources().getColor(R.color.rank_list_all_visible_color));
        } else {
            tvFav.setText(context.getResources().getString(R.string.rank_item_faved));
            tvFav.setBackgroundResource(R.drawable.shape_radius_4_stroke_ff623c40);
            tvFav.setTextColor(context.getResources().getColor(R.color.rank_list_all_visible_color40));
        }
    }
}
