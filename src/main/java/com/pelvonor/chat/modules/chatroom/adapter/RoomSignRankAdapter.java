/*
 * Binds sign-in ranking rows into a RecyclerView. Each RankListBean list entry becomes one row
 * with a rank badge, gender and age, name, description, wealth and noble icons, and either a plain
 * avatar or an in-room avatar. Each row also gets a follow button or a prize button. The host
 * BaseLazyFragment serves two roles: prize presses call getPrize on it when it is a
 * RoomSignRankFragment, and entering a room dismisses its parent RoomRankDialog. Following goes
 * through addFav, a Volley request whose success marks the entry followed and rebinds all rows.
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
import com.pelvonor.chat.modules.chatroom.fragment.RoomRankDialog;
import com.pelvonor.chat.modules.chatroom.fragment.RoomSignRankFragment;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomSignRankAdapter extends RecyclerView.Adapter<RoomSignRankAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before addAll runs. addAll replaces this reference
     * with the caller's list instead of copying it, so changes the caller later makes to that list
     * show up here.
     */
    private List<RankListBean.RankBean.ListBean> mDatas = new ArrayList<>();
    private Context context;

    /**
     * Host fragment. Prize presses act only when it is a RoomSignRankFragment, and the live-avatar
     * press reads its parent fragment.
     */
    private BaseLazyFragment mFragment;

    public RoomSignRankAdapter(Context context, BaseLazyFragment fragment) {
        this.context = context;
        this.mFragment = fragment;
    }

    @Override
    public RoomSignRankAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list_sign_item, parent, false);
        return new RoomSignRankAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mAvatar;//头像
        private ImageView        mLevel;
        private SimpleDraweeView mLivingAvatar;

        private ThinTextView     mNumber;
        private ImageView        mNumberImage;
        private ImageView        mNumberWuxian;

        private TextView         mName;
        private TextView         mDescrible;

        private ImageView mNoble;//若有有贵族标识

        private TextView         mRewardBtn;
        private TextView         mFavBtn;
        private ImageView        mRewardBtnImage;

        private LinearLayout       mSexLayout;
        private ImageView          mSex;
        private TextView           mAge;

        private RelativeLayout     mLivingLayout;
        private TextView           mLivingText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mAvatar = itemView.findViewById(R.id.rank_list_avatar);//头像
            this.mLevel = itemView.findViewById(R.id.rank_list_level);
            this.mLivingAvatar = itemView.findViewById(R.id.rank_list_avatar_living_avatar);

            this.mNumber = itemView.findViewById(R.id.rank_list_number);
            this.mNumberImage = itemView.findViewById(R.id.rank_list_number_image);
            this.mNumberWuxian = itemView.findViewById(R.id.rank_list_number_wuxian);

            this.mName = itemView.findViewById(R.id.rank_list_name);
            this.mDescrible = itemView.findViewById(R.id.rank_list_sub_describle);

            this.mRewardBtn = itemView.findViewById(R.id.rank_list_btn);
            this.mFavBtn = itemView.findViewById(R.id.rank_list_fav);

            this.mSexLayout = itemView.findViewById(R.id.rank_sex_layout);
            this.mSex = itemView.findViewById(R.id.rank_sex);
            this.mAge = itemView.findViewById(R.id.rank_age);

            this.mRewardBtnImage = itemView.findViewById(R.id.rank_list_btn_image);

            this.mLivingLayout = itemView.findViewById(R.id.rank_list_avatar_living);

            this.mLivingText = itemView.findViewById(R.id.rank_list_avatar_living_image);

            this.mNoble = itemView.findViewById(R.id.rank_list_noble);
        }
    }

    /**
     * Swaps in the given list and redraws every row. The follow click reads mDatas when pressed,
     * so after a swap it looks up the position in the new list.
     */
    public void addAll(List<RankListBean.RankBean.ListBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RoomSignRankAdapter.ViewHolder holder, final int position) {
        final RankListBean.RankBean.ListBean rankBean = mDatas.get(position);

        // Set for every row. The branches below only decide whether this text, a medal image or
        // the infinity view is visible.
        holder.mNumber.setText(rankBean.getRank());

        //排行
        if ("\u221E".equals(rankBean.getRank())) {
            // A rank equal to the infinity sign shows only the infinity view. Every branch sets
            // the visibility of all three views because holders are recycled and would otherwise
            // keep a previous row's state.
            holder.mNumber.setVisibility(View.GONE);
            holder.mNumberImage.setVisibility(View.GONE);
            holder.mNumberWuxian.setVisibility(View.VISIBLE);
        } else {
            if ("1".equals(rankBean.getRank())) {
                // Ranks "1" to "3" are compared as strings and get medal images. Any other string,
                // such as "4", shows the plain number.
                holder.mNumberImage.setImageResource(R.drawable.phb_diyi);
                holder.mNumber.setVisibility(View.GONE);
                holder.mNumberImage.setVisibility(View.VISIBLE);
            } else if ("2".equals(rankBean.getRank())) {
                holder.mNumberImage.setImageResource(R.drawable.pab_dier);
                holder.mNumber.setVisibility(View.GONE);
                holder.mNumberImage.setVisibility(View.VISIBLE);
            } else if ("3".equals(rankBean.getRank())) {
                holder.mNumberImage.setImageResource(R.drawable.phb_disan);
                holder.mNumber.setVisibility(View.GONE);
                holder.mNumberImage.setVisibility(View.VISIBLE);
            } else {
                holder.mNumber.setVisibility(View.VISIBLE);
                holder.mNumberImage.setVisibility(View.GONE);
            }
            // Runs for every non-infinity rank, hiding the view that a recycled infinity row may
            // have left visible.
            holder.mNumberWuxian.setVisibility(View.GONE);
        }

        //显示性别和年龄
        if (rankBean.getGender() == 2) {
            // Gender 2 picks the nv drawables. Any other value, 0 or 1 included, picks the nan
            // ones.
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }
        // String.valueOf is needed because an int passed to setText would be taken as a resource
        // id.
        holder.mAge.setText(String.valueOf(rankBean.getAge()));

        //昵称
        holder.mName.setText(rankBean.getTitle());
        //描述
        holder.mDescrible.setText(rankBean.getText());

        //按钮状态分支
        if (TextUtils.isEmpty(rankBean.getButton_text())) {//button_text为空时显示关注按钮
            // An empty or null button_text leads to the follow-button path, so both prize views
            // are hidden first.
            holder.mRewardBtn.setVisibility(View.GONE);
            holder.mRewardBtnImage.setVisibility(View.GONE);
            // The viewer's own row gets no follow button; rows are matched by comparing uid with
            // the logged-in user id.
            if (rankBean.getUid()==PreferenceManager.getInstance().getUserId()) {
                holder.mFavBtn.setVisibility(View.GONE);
            } else {
                if (rankBean.getIs_fav() == 0) {
                    // An is_fav of 0 shows an enabled follow button. Its listener passes the bound
                    // position and reads mDatas at press time.
                    displayTextFav(true, holder.mFavBtn);
                    holder.mFavBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFav(mDatas, position);
                        }
                    });
                } else {
                    // Any nonzero is_fav shows the disabled followed label.
                    displayTextFav(false, holder.mFavBtn);
                }
            }
        } else {
            holder.mFavBtn.setVisibility(View.GONE);
            // A non-empty button_text switches to prize mode. The rank is parsed as an integer, so
            // rank 4 and above get a text button and ranks 1 to 3 get the image button.
            if (Integer.valueOf(rankBean.getRank()) > 3) {
                holder.mRewardBtnImage.setVisibility(View.GONE);
                holder.mRewardBtn.setVisibility(View.VISIBLE);
                holder.mRewardBtn.setText(rankBean.getButton_text());
                // A button_click of "1" gives the full-colour, enabled style. Any other value,
                // null included, gives the faded, disabled one.
                holder.mRewardBtn.setBackgroundResource(
                        "1".equals(rankBean.getButton_click()) ? R.drawable.btn_ff623c_corners4_bg :
                                R.drawable.btn_66ff623c_corners4_bg);
                holder.mRewardBtn.setTextColor(
                        "1".equals(rankBean.getButton_click()) ? context.getResources().getColor(R.color.white) :
                                context.getResources().getColor(R.color.white60)
                );
                holder.mRewardBtn.setEnabled("1".equals(rankBean.getButton_click()));

                // An enabled press asks the host fragment for the prize of this rank, without
                // checking whose row it is.
                holder.mRewardBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFragment != null && mFragment instanceof RoomSignRankFragment) {
                            ((RoomSignRankFragment) mFragment).getPrize(rankBean.getRank());
                        }
                    }
                });
            } else {
                // The top three show a claim image, or a claimed image when button_click is not
                // "1".
                holder.mRewardBtnImage.setImageResource(
                        "1".equals(rankBean.getButton_click()) ? R.drawable.phb_lingqu :
                                R.drawable.phb_lingquguole
                );
                holder.mRewardBtnImage.setEnabled("1".equals(rankBean.getButton_click()));
                holder.mRewardBtnImage.setVisibility(View.VISIBLE);
                holder.mRewardBtn.setVisibility(View.GONE);

                // Unlike the text button, this press calls getPrize only when the row belongs to
                // the logged-in user.
                holder.mRewardBtnImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rankBean.getUid() == PreferenceManager.getInstance().getUserId()) {//只要点击自己按钮,拉取获奖数据
                            if (mFragment != null && mFragment instanceof RoomSignRankFragment) {
                                ((RoomSignRankFragment) mFragment).getPrize(rankBean.getRank());
                            }
                        }
                    }
                });
            }


        }

        //财富等级
        int rankLevel = rankBean.getWealth_level();
        // The wealth level is capped at the last icon index. For example, with 20 icons a level of
        // 25 uses index 19.
        int level = ImageRes.imageWealthRes[Math.min(rankLevel, ImageRes.imageWealthRes.length - 1)];
        holder.mLevel.setImageResource(level);

        // 贵族
        if (!TextUtils.isEmpty(rankBean.getNoble_level())  && Integer.valueOf(rankBean.getNoble_level()) > 0) {
            // Shown only for a non-empty noble_level above 0. Level N uses imageNoble index N - 1,
            // so level 1 maps to the first icon.
            holder.mNoble.setVisibility(View.VISIBLE);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(rankBean.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }

        final String room_id = rankBean.getIn_room();//判断是否在直播间
        String is_live = rankBean.getIs_live();//判断是否在直播
        // An in_room that is empty or "0" means the user is not in a room: the plain avatar is
        // shown and the live layout hidden.
        if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) {//不在直播间和直播
            holder.mAvatar.setVisibility(View.VISIBLE);
            holder.mAvatar.setImageURI(OtherUtils.getFileUrl(rankBean.getAvatar()));

            holder.mLivingLayout.setVisibility(View.GONE);
        } else {
            // Otherwise the avatar moves into the live layout. An is_live that is empty or "0"
            // labels the user as in a room; any other number labels them as live.
            holder.mAvatar.setVisibility(View.GONE);

            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(rankBean.getAvatar()));
            if (TextUtils.isEmpty(is_live) || Integer.valueOf(is_live) == 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            }
        }


        // Tapping the row opens that user's homepage, passing uid as the "uid" extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {//头像
            @Override
            public void onClick(View v) {
                if (context != null) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", rankBean.getUid());
                    context.startActivity(intent);
                }
            }
        });
        // The live layout has its own listener, so taps on it enter the room instead of opening
        // the homepage.
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {//直播头像
            @Override
            public void onClick(View v) {
                if (context != null) {
                    // The viewer's own row starts the voice room without a room id. For other
                    // users, both covers are stored on the RoomController singleton before
                    // startVoiceRoom is called with room_id, so they are in place when the room
                    // opens.
                    if (PreferenceManager.getInstance().getUserId()==rankBean.getUid()) {

                        RoomController.getInstance().startVoiceRoom(context);
                    } else {
                        RoomController.getInstance().setRoom_cover(rankBean.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(rankBean.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(context, room_id);
                    }
                    // Closes the enclosing rank dialog after a room is entered, when the host
                    // fragment sits inside one.
                    if (mFragment.getParentFragment() instanceof RoomRankDialog) {
                        ((RoomRankDialog) mFragment.getParentFragment()).dismiss();
                    }
                }
            }
        });
    }

    /**
     * Sends a follow request for the uid at this position in the list. The retry policy gives a 5
     * second timeout and 0 retries.
     */
    private void addFav(final List<RankListBean.RankBean.ListBean> list, final int position) {
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + list.get(position).getUid());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true nothing changes. Otherwise the entry's
                    // is_fav is set to 1 and every row rebinds, so this row redraws through
                    // displayTextFav(false, ...) as followed.
                    if (MySingleton.showErrorCode(context, response)) {
                    } else {
                        list.get(position).setIs_fav(1);
                        notifyDataSetChanged();
                        ToastUtils.getInstance().showToast(context, "关注成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the PopLoading indicator is hidden, and the row keeps
                // its follow button.
                PopLoading.getInstance().hide(context);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * isShow true gives an enabled follow label in full colour; false gives the disabled followed
     * label with the 40 variants. Visibility is set here every time because the same view may have
     * been hidden on a recycled row.
     */
    private void displayTextFav(boolean isShow, TextView textView) {
        textView.setVisibility(View.VISIBLE);
        textView.setEnabled(isShow);
        if (isShow) {
            textView.setText(context.getResources().getString(R.string.rank_item_fav));
            textView.setBackgroundResource(R.drawable.shape_radius_4_stroke_ff623c);
            textView.setTextColor(context.getResources().getColor(R.color.rank_list_all_visible_color));
        } else {
            textView.setText(context.getResources().getString(R.string.rank_item_faved));
            textView.setBackgroundResource(R.drawable.shape_radius_4_stroke_ff623c40);
            textView.setTextColor(context.getResources().getColor(R.color.rank_list_all_visible_color40));
        }
    }
}
