/*
 * Shows ranking rows in a RecyclerView: each row displays a user's rank badge, gender and age,
 * club tag, level icons, noble icon, avatar or live-room indicator, and one action control. The
 * owning fragment creates the adapter with a click link and itself, then hands over rows through
 * addAll. onBindViewHolder picks which of several overlapping views are visible for each row, and
 * wires their clicks. A row click opens the user's homepage and a live-room click enters a voice
 * room. A reward click calls back into the fragment with the row's rank and the click link. A
 * follow click runs addFav, which flags the row as followed in the shared list and re-binds
 * everything.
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
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.ThinTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankListBean;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.fragment.RankItemFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RankListItemAdapter extends RecyclerView.Adapter<RankListItemAdapter.ViewHolder> {
    /**
     * Used for resources, toasts, starting activities and the voice room; click handlers check it
     * for null before starting anything.
     */
    private Context context;
    /**
     * Starts empty so getItemCount returns 0 before addAll is called; addAll then replaces it with
     * the caller's own list object.
     */
    private List<RankListBean.RankBean.ListBean> mDatas = new ArrayList<>();
    /**
     * Opaque link passed unchanged to the fragment's getPrize whenever a reward control is tapped.
     */
    private String mClickLink;
    /**
     * May be null; the reward click handlers check it before calling getPrize.
     */
    private RankItemFragment mFragment;

    public RankListItemAdapter(Context context, String clickLink, RankItemFragment fragment) {
        this.context = context;
        mClickLink = clickLink;
        mFragment = fragment;
    }

    @Override
    public RankListItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list_item, parent, false);
        return new RankListItemAdapter.ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * Keeps a reference to the given list rather than copying it, so addFav's later edits through
     * mDatas show up in the caller's list too; the full refresh re-binds every row.
     */
    public void addAll(List<RankListBean.RankBean.ListBean> rows) {
        mDatas = rows;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final RankListBean.RankBean.ListBean rankBean = mDatas.get(position);


        holder.mNumber.setText(rankBean.getRank());
        // Rank "∞" shows only the infinity image; ranks "1" to "3" show a medal image in place of
        // the text; any other rank shows the number text.
        if ("∞".equals(rankBean.getRank())) {
            holder.mNumber.setVisibility(View.GONE);
            holder.mNumberImage.setVisibility(View.GONE);
            holder.mNumberWuxian.setVisibility(View.VISIBLE);
        } else {
            if ("1".equals(rankBean.getRank())) {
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
            holder.mNumberWuxian.setVisibility(View.GONE);
        }

        // Gender 2 gets one pair of drawables; every other value, including 0 or unknown, falls to
        // the else branch.
        if (rankBean.getGender() == 2) {
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }
        holder.mAge.setText(String.valueOf(rankBean.getAge()));

        holder.mName.setText(rankBean.getTitle());
        holder.mDescrible.setText(rankBean.getText());

        String in_club_level = rankBean.getIn_club_level();

        // Level "∞" shows the club tag with a fixed background and blank level text; a non-empty
        // level other than "0" uses a background chosen by level and shows the number; empty or
        // "0" hides the tag.
        if (in_club_level != null && "∞".equals(in_club_level)) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            holder.mClubLevel.setText("");
            holder.mClubName.setText(rankBean.getIn_club_name());
        }
        else if (!TextUtils.isEmpty(in_club_level) && (Integer.valueOf(in_club_level) != 0)) {//0是没有进圈
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(in_club_level));
            holder.mClubLevel.setText(in_club_level);
            holder.mClubName.setText(rankBean.getIn_club_name());
        } else {
            holder.mClubLayout.setVisibility(View.GONE);
        }
        int live_level = rankBean.getLive_level();
        int wealth_level = rankBean.getWealth_level();

        // Levels above the last array index are clamped to the last entry; for example, if the
        // array held 10 drawables, level 12 would use index 9. Level 0 still picks index 0, but
        // the icon is hidden just below.
        int imageLiveLevel = ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)];
        int imageWealthLevel = ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)];

        holder.mLiveLevel.setImageResource(imageLiveLevel);
        holder.mUserLevel.setImageResource(imageWealthLevel);

        holder.mLiveLevel.setVisibility(live_level == 0 ? View.GONE : View.VISIBLE);
        holder.mUserLevel.setVisibility(wealth_level == 0 ? View.GONE : View.VISIBLE);

        // With no button text the row offers follow instead of a reward. A row for the current
        // user gets no follow button. Otherwise is_fav 0 shows an enabled follow button and any
        // other value shows the disabled followed label.
        if (TextUtils.isEmpty(rankBean.getButton_text())) {
            holder.mRewardBtn.setVisibility(View.GONE);
            holder.mRewardBtnImage.setVisibility(View.GONE);
            if (rankBean.getUid() == PreferenceManager.getInstance().getUserId()) {
                holder.mFavBtn.setVisibility(View.GONE);
            } else {
                if (rankBean.getIs_fav() == 0) {
                    displayTextFav(true, holder.mFavBtn);
                    holder.mFavBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the captured bind position, so the request and the later
                            // is_fav update target the row that was at this index when it was
                            // bound.
                            addFav(mDatas, position);
                        }
                    });
                } else {
                    displayTextFav(false, holder.mFavBtn);
                }
            }

        } else if ("∞".equals(rankBean.getRank()) || Integer.valueOf(rankBean.getRank()) > 3) {
            holder.mRewardBtnImage.setVisibility(View.GONE);
            holder.mFavBtn.setVisibility(View.GONE);
            holder.mRewardBtn.setVisibility(View.VISIBLE);
            holder.mRewardBtn.setText(rankBean.getButton_text());
            // button_click "1" means claimable: full colour and enabled. Any other value dims the
            // button and disables it, so its listener does not fire.
            holder.mRewardBtn.setBackgroundResource(("1".equals(rankBean.getButton_click())) ? R.drawable.btn_ff623c_corners4_bg : R.drawable.btn_66ff623c_corners4_bg);
            holder.mRewardBtn.setTextColor(("1".equals(rankBean.getButton_click())) ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.white60));
            holder.mRewardBtn.setEnabled(("1".equals(rankBean.getButton_click())) ? true : false);
            holder.mRewardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragment != null) {
                        // The prize request itself is left to the fragment; the adapter only
                        // passes the row's rank string and the stored click link.
                        mFragment.getPrize(rankBean.getRank(), mClickLink);
                    }
                }
            });
        } else {
            // The same button_click rule applies to the top-three image button: "1" shows the
            // claim image and enables it, anything else shows the claimed image and disables it.
            holder.mRewardBtnImage.setImageResource(("1".equals(rankBean.getButton_click())) ? R.drawable.phb_lingqu : R.drawable.phb_lingquguole);
            holder.mRewardBtnImage.setEnabled(("1".equals(rankBean.getButton_click())) ? true : false);
            holder.mRewardBtnImage.setVisibility(View.VISIBLE);
            holder.mRewardBtn.setVisibility(View.GONE);
            holder.mFavBtn.setVisibility(View.GONE);
            holder.mRewardBtnImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragment != null) {
                        mFragment.getPrize(rankBean.getRank(), mClickLink);
                    }
                }
            });
        }


        // Noble level is 1-based while the image array is 0-based, so level "3" uses
        // imageNoble[2]; empty or "0" hides the icon.
        if (!TextUtils.isEmpty(rankBean.getNoble_level()) && Integer.valueOf(rankBean.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(rankBean.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }


        final String room_id = rankBean.getIn_room();
        String is_live = rankBean.getIs_live();

        // An empty in_room or "0" means the user is in no room, so only the plain avatar shows.
        // Otherwise the live layout shows the same avatar. Its caption depends on is_live: empty
        // or "0" gives the in-room text, anything else the live text.
        if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) {
            holder.mAvatar.setVisibility(View.VISIBLE);
            holder.mAvatar.setImageURI(OtherUtils.getFileUrl(rankBean.getAvatar()));

            holder.mLivingLayout.setVisibility(View.GONE);
        } else {
            holder.mAvatar.setVisibility(View.GONE);
            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(rankBean.getAvatar()));

            if (TextUtils.isEmpty(is_live) || Integer.valueOf(is_live) == 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
            }
        }

        // Every row opens the user's homepage, passing the uid as the "uid" extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    Intent i = new Intent(context, HomepageActivity.class);
                    i.putExtra("uid", rankBean.getUid());
                    context.startActivity(i);
                }
            }
        });
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    // For the current user's own entry the room is started without a room id. For
                    // anyone else, the room's cover and entrance cover are stored on the shared
                    // RoomController first, then the room is started with the id from this row.
                    if (PreferenceManager.getInstance().getUserId() == rankBean.getUid()) {
                        RoomController.getInstance().startVoiceRoom(context);
                    }else {
                        RoomController.getInstance().setRoom_cover(rankBean.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(rankBean.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(context, room_id);
                    }
                }
            }
        });
    }

    /**
     * Looks up each child view once when a row layout is inflated, so binding only sets content
     * and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar;
        private SimpleDraweeView mLivingAvatar;
        private ThinTextView mNumber;
        private ImageView mNumberImage;
        private ImageView mNumberWuxian;
        private TextView mName;
        private TextView mDescrible;
        private TextView mRewardBtn;
        private TextView mFavBtn;
        private LinearLayout mSexLayout;
        private ImageView mSex;
        private TextView mAge;
        private ImageView mRewardBtnImage;
        private RelativeLayout mLivingLayout;
        private TextView mLivingText;
        private ImageView mNoble;
        private RelativeLayout mClubLayout;
        private RelativeLayout mClubLayoutBg;
        private TextView mClubName;
        private TextView mClubLevel;
        private ImageView mLiveLevel, mUserLevel;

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
            mClubLayout = itemView.findViewById(R.id.rank_club_level_layout);
            mClubLayoutBg = itemView.findViewById(R.id.rank_club_level_bg);
            mClubName = itemView.findViewById(R.id.rank_club_level_name);
            mClubLevel = itemView.findViewById(R.id.rank_club_level);
            mLiveLevel = itemView.findViewById(R.id.rank_user_live_level);
            mUserLevel = itemView.findViewById(R.id.rank_user_level);
        }
    }

    private void addFav(final List<RankListBean.RankBean.ListBean> list, final int position) {
        // The target user id is added to the follow-create API address as the fuid query
        // parameter.
        String api = ApiUtils.getApiUserFavCreate("&fuid=" + list.get(position).getUid());
        // A null request body makes Volley send this JsonObjectRequest as a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // showErrorCode returning false is treated as success. Only then is the row
                    // marked followed and all rows are refreshed, so the next bind shows the
                    // disabled followed label instead of the follow button.
                    if (!MySingleton.showErrorCode(context, response)) {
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
                // On a network failure the only action is hiding the shared loading popup; the row
                // keeps its follow button and can be tapped again.
                PopLoading.getInstance().hide(context);

            }
        });

        // Uses a 5000 ms timeout with zero retries, so each failed attempt goes straight to the
        // error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * When canFollow is true it shows an enabled "follow" button. When false it shows a disabled,
     * dimmed "followed" label. In both cases the view is made visible.
     */
    private void displayTextFav(boolean canFollow, TextView tvFav) {
        tvFav.setVisibility(View.VISIBLE);
        // A disabled view does not deliver clicks, so a recycled holder's old follow listener
        // cannot fire while the followed label is shown.
        tvFav.setEnabled(canFollow);
        if (canFollow) {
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
