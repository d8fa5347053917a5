/*
 * Binds one ranking list to RecyclerView rows. Each row shows a rank badge, gender and age, a club
 * badge, live and wealth level icons, a noble icon, a plain avatar or an in-room avatar, and
 * either a follow button or a prize button. addAll replaces the backing list and redraws, and
 * onBindViewHolder sets each view's state from the row's RankListBean.RankBean.ListBean fields. A
 * follow tap sends a Volley request through addFav, which marks the bean as followed on success. A
 * prize tap goes to the owner's getPrize when the owner is a RankAllFragment, and row or room taps
 * open the profile or the voice room.
 */
package com.pelvonor.chat.modules.rank.adapter;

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
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.fragment.RankAllFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RankAllAdapter extends RecyclerView.Adapter<RankAllAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 before the first addAll; after that it is the caller's
     * own list.
     */
    private List<RankListBean.RankBean.ListBean> mDatas = new ArrayList<>();
    private Context context;
    /**
     * Owning fragment; prize taps reach it only when it is a RankAllFragment.
     */
    private BaseLazyFragment mFragment;

    public RankAllAdapter(Context context, BaseLazyFragment mFragment) {
        this.context = context;
        this.mFragment = mFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Replaces all rows with the given list itself rather than appending to it, then redraws every
     * row.
     */
    public void addAll(List<RankListBean.RankBean.ListBean> mBeans) {
        mDatas = mBeans;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final RankListBean.RankBean.ListBean mBean = mDatas.get(position);
        holder.mNumber.setText(mBean.getRank());
        // Rank "∞" marks a row without a place, and only the wuxian image shows. Ranks "1" to "3"
        // replace the number text with a medal image, and any other rank shows as text.
        if ("∞".equals(mBean.getRank())) {
            holder.mNumber.setVisibility(View.GONE);
            holder.mNumberImage.setVisibility(View.GONE);
            holder.mNumberWuxian.setVisibility(View.VISIBLE);
        } else {
            // Each branch sets both number views, because a recycled holder still carries the
            // previous row's visibility.
            if ("1".equals(mBean.getRank())) {
                holder.mNumberImage.setImageResource(R.drawable.phb_diyi);
                holder.mNumber.setVisibility(View.GONE);
                holder.mNumberImage.setVisibility(View.VISIBLE);
            } else if ("2".equals(mBean.getRank())) {
                holder.mNumberImage.setImageResource(R.drawable.pab_dier);
                holder.mNumber.setVisibility(View.GONE);
                holder.mNumberImage.setVisibility(View.VISIBLE);
            } else if ("3".equals(mBean.getRank())) {
                holder.mNumberImage.setImageResource(R.drawable.phb_disan);
                holder.mNumber.setVisibility(View.GONE);
                holder.mNumberImage.setVisibility(View.VISIBLE);
            } else {
                holder.mNumber.setVisibility(View.VISIBLE);
                holder.mNumberImage.setVisibility(View.GONE);
            }
            holder.mNumberWuxian.setVisibility(View.GONE);
        }

        // Gender 2 picks the female badge; any other value gets the male badge.
        if (mBean.getGender() == 2) {
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }

        holder.mAge.setText(String.valueOf(mBean.getAge()));
        holder.mName.setText(mBean.getTitle());
        holder.mDescrible.setText(mBean.getText());
        String club_level = mBean.getIn_club_level();
        // A club level of "∞" shows the tuanzhang background with empty level text. Any other
        // level must parse as an integer, where 0, empty or null hides the club badge.
        if (club_level != null && "∞".equals(club_level)) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            holder.mClubLevel.setText("");
            holder.mClubName.setText(mBean.getIn_club_name());
        } else if (!TextUtils.isEmpty(club_level) && Integer.valueOf(club_level) != 0) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(club_level));
            holder.mClubLevel.setText(club_level);
            holder.mClubName.setText(mBean.getIn_club_name());
        } else {
            holder.mClubLayout.setVisibility(View.GONE);
        }

        final int live_level = mBean.getLive_level();
        int user_level = mBean.getWealth_level();
        // Levels index the icon arrays but are capped at the last index, so a level above the top
        // icon reuses the top icon. Level 0 still picks index 0, and the visibility lines below
        // then hide that view.
        int imageLiveLevel = ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)];
        int imageUserLevel = ImageRes.imageWealthRes[Math.min(user_level, ImageRes.imageWealthRes.length - 1)];
        holder.mLiveLevel.setImageResource(imageLiveLevel);
        holder.mUserLevel.setImageResource(imageUserLevel);
        holder.mLiveLevel.setVisibility(live_level == 0 ? View.GONE : View.VISIBLE);
        holder.mUserLevel.setVisibility(user_level == 0 ? View.GONE : View.VISIBLE);

        // An empty button text means the row offers following instead of a prize. The signed-in
        // user's own row gets no follow button at all.
        if (TextUtils.isEmpty(mBean.getButton_text())) {
            holder.mRewardBtn.setVisibility(View.GONE);
            holder.mRewardBtnImage.setVisibility(View.GONE);
            if (mBean.getUid() == PreferenceManager.getInstance().getUserId()) {
                holder.mFavBtn.setVisibility(View.GONE);
            } else {
                // is_fav 0 shows an enabled follow button wired to addFav. Any other value shows
                // the followed state, which is disabled, so a listener left on a recycled holder
                // cannot fire.
                if (mBean.getIs_fav() == 0) {
                    displayTextFav(true, holder.mFavBtn);
                    holder.mFavBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFav(mDatas, position);
                        }
                    });
                } else {
                    displayTextFav(false, holder.mFavBtn);
                }
            }
        } else {
            holder.mFavBtn.setVisibility(View.GONE);
            // Ranks above 3 and a row out of the ranking get a text button, the top three an image button
            if ("∞".equals(mBean.getRank()) || Integer.valueOf(mBean.getRank()) > 3) {
                holder.mRewardBtnImage.setVisibility(View.GONE);
                holder.mRewardBtn.setVisibility(View.VISIBLE);
                holder.mRewardBtn.setText(mBean.getButton_text());
                // button_click "1" means the prize can be claimed and gives a full-color
                // background, white text and an enabled button. Any other value dims the button
                // and disables it.
                holder.mRewardBtn.setBackgroundResource("1".equals(mBean.getButton_click()) ? R.drawable.btn_ff623c_corners4_bg : R.drawable.btn_66ff623c_corners4_bg);
                holder.mRewardBtn.setTextColor("1".equals(mBean.getButton_click()) ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.white60));
                holder.mRewardBtn.setEnabled("1".equals(mBean.getButton_click()));
                holder.mRewardBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The owner is typed as BaseLazyFragment, so the claim goes out only after
                        // checking that it is a RankAllFragment, and it passes the row's rank
                        // string.
                        if (mFragment != null && mFragment instanceof RankAllFragment) {
                            ((RankAllFragment) mFragment).getPrize(mBean.getRank());
                        }
                    }
                });

            } else {
                // The top three rows show an image instead: the claimable or the already-claimed
                // image, chosen by button_click, and enabled only when the prize is claimable.
                holder.mRewardBtnImage.setImageResource("1".equals(mBean.getButton_click()) ? R.drawable.phb_lingqu : R.drawable.phb_lingquguole);
                holder.mRewardBtnImage.setEnabled("1".equals(mBean.getButton_click()));
                holder.mRewardBtnImage.setVisibility(View.VISIBLE);
                holder.mRewardBtn.setVisibility(View.GONE);
                holder.mRewardBtnImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFragment != null && mFragment instanceof RankAllFragment) {
                            ((RankAllFragment) mFragment).getPrize(mBean.getRank());
                        }
                    }
                });
            }
        }

        // Noble levels start at 1, so level 1 uses imageNoble[0] and level 3 uses imageNoble[2].
        // An empty level or level 0 hides the icon.
        if (!TextUtils.isEmpty(mBean.getNoble_level()) && Integer.valueOf(mBean.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(mBean.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }

        final String room_id = mBean.getIn_room();
        final String is_live = mBean.getIs_live();
        // A non-zero room id means the user is in a room. The plain avatar is replaced by the room
        // avatar layout, labeled as living when is_live is non-zero and as in a room otherwise.
        if (!TextUtils.isEmpty(room_id) && Integer.valueOf(room_id) != 0) {
            holder.mAvatar.setVisibility(View.GONE);
            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(mBean.getAvatar()));
            if (!TextUtils.isEmpty(is_live) && Integer.valueOf(is_live) != 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            }
        } else {
            holder.mAvatar.setVisibility(View.VISIBLE);
            holder.mAvatar.setImageURI(OtherUtils.getFileUrl(mBean.getAvatar()));
            holder.mLivingLayout.setVisibility(View.GONE);
        }

        // A tap anywhere on the row opens that user's homepage, passing the uid extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", mBean.getUid());
                    context.startActivity(intent);
                }
            }
        });

        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    // The signed-in user's own room opens without an id. For anyone else, the room
                    // covers are stored on the RoomController singleton before it enters room_id.
                    if (PreferenceManager.getInstance().getUserId() == mBean.getUid()) {
                        RoomController.getInstance().startVoiceRoom(context);
                    } else {
                        RoomController.getInstance().setRoom_cover(mBean.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(mBean.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(context, room_id);
                    }
                }
            }
        });

    }

    /**
     * Sends the follow request for the user at position, with that user's uid placed in the query
     * as fuid. The retry count is 0, so there is a single attempt with a 5 second timeout.
     */
    private void addFav(final List<RankListBean.RankBean.ListBean> mBean, final int position) {
        StringBuffer sb = new StringBuffer();
        sb.append("&fuid=" + mBean.get(position).getUid());
        String url = ApiUtils.getApiUserFavCreate(sb.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A false result from showErrorCode counts as success: the bean is marked
                    // followed and the whole list is redrawn, which turns the button into the
                    // disabled followed state.
                    if (!MySingleton.showErrorCode(context, response)) {
                        mBean.get(position).setIs_fav(1);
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
                // On a network error only the loading popup is hidden; the row stays unfollowed
                // and its button still works.
                PopLoading.getInstance().hide(context);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Draws the follow button in one of two states: enabled, with the follow label and full-color
     * stroke, or disabled, with the followed label and faded colors. It also makes the button
     * visible, which clears a GONE left by the own-row case.
     */
    private void displayTextFav(boolean isEnabled, TextView mTextFav) {
        mTextFav.setVisibility(View.VISIBLE);
        mTextFav.setEnabled(isEnabled);
        if (isEnabled) {
            mTextFav.setText(context.getResources().getString(R.string.rank_item_fav));
            mTextFav.setBackgroundResource(R.drawable.shape_radius_4_stroke_ff623c);
            mTextFav.setTextColor(context.getResources().getColor(R.color.rank_list_all_visible_color));
        } else {
            mTextFav.setText(context.getResources().getString(R.string.rank_item_faved));
            mTextFav.setBackgroundResource(R.drawable.shape_radius_4_stroke_ff623c40);
            mTextFav.setTextColor(context.getResources().getColor(R.color.rank_list_all_visible_color40));
        }
    }

    /**
     * Holds the row's views, looked up once when the row layout is inflated, so binding does not
     * search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar;
        private ThinTextView mNumber;
        private TextView mName;
        private TextView mDescrible;
        private TextView mRewardBtn;
        private TextView mFavBtn;
        private LinearLayout mSexLayout;
        private ImageView mSex;
        private TextView mAge;
        private ImageView mRewardBtnImage;
        private RelativeLayout mLivingLayout;
        private SimpleDraweeView mLivingAvatar;
        private TextView mLivingText;
        private ImageView mNoble;
        private RelativeLayout mClubLayout;
        private RelativeLayout mClubLayoutBg;
        private TextView mClubName;
        private TextView mClubLevel;
        private ImageView mLiveLevel;
        private ImageView mUserLevel;
        private ImageView mNumberImage;
        private ImageView mNumberWuxian;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.rank_list_avatar);
            mLivingAvatar = (SimpleDraweeView) itemView.findViewById(R.id.rank_list_avatar_living_avatar);
            mNumber = (ThinTextView) itemView.findViewById(R.id.rank_list_number);
            mNumberImage = (ImageView) itemView.findViewById(R.id.rank_list_number_image);
            mNumberWuxian = (ImageView) itemView.findViewById(R.id.rank_list_number_wuxian);
            mName = (TextView) itemView.findViewById(R.id.rank_list_name);
            mDescrible = (TextView) itemView.findViewById(R.id.rank_list_sub_describle);
            mRewardBtn = (TextView) itemView.findViewById(R.id.rank_list_btn);
            mFavBtn = (TextView) itemView.findViewById(R.id.rank_list_fav);
            mSexLayout = (LinearLayout) itemView.findViewById(R.id.rank_sex_layout);
            mSex = (ImageView) itemView.findViewById(R.id.rank_sex);
            mAge = (TextView) itemView.findViewById(R.id.rank_age);
            mRewardBtnImage = (ImageView) itemView.findViewById(R.id.rank_list_btn_image);
            mLivingLayout = (RelativeLayout) itemView.findViewById(R.id.rank_list_avatar_living);
            mLivingText = (TextView) itemView.findViewById(R.id.rank_list_avatar_living_image);
            mNoble = (ImageView) itemView.findViewById(R.id.rank_noble);
            mClubLayout = (RelativeLayout) itemView.findViewById(R.id.rank_club_level_layout);
            mClubLayoutBg = (RelativeLayout) itemView.findViewById(R.id.rank_club_level_bg);
            mClubName = (TextView) itemView.findViewById(R.id.rank_club_level_name);
            mClubLevel = (TextView) itemView.findViewById(R.id.rank_club_level);
            mLiveLevel = (ImageView) itemView.findViewById(R.id.rank_user_live_level);
            mUserLevel = (ImageView) itemView.findViewById(R.id.rank_user_level);
        }
    }
}
