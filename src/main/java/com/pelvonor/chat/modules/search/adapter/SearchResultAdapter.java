/*
 * Binds searched users into list rows and handles the actions each row offers. Rows arrive page by
 * page through addAll and are emptied with clear. onBindViewHolder picks the avatar, badges and
 * action button from each user's room, follow, level, club and noble fields. The action button
 * first calls fav, which posts to the follow API and on success marks the user as followed and
 * rebinds, so the same button then opens the user's room or a chat. Tapping the row opens the
 * user's homepage, and tapping the living avatar enters the room.
 */
package com.pelvonor.chat.modules.search.adapter;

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
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {

    private Context context;
    private List<User> mData = new ArrayList<>();
    public ArrayList<User> selectedItems = new ArrayList<>();

    public SearchResultAdapter(Context context) {
        this.context = context;
    }


    public void clear() {
        if (mData != null) {
            selectedItems.clear();
            mData.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Only the inserted range is notified, starting at the old size. Example: 20 rows plus 10 new
     * ones notifies positions 20 to 29. An empty list makes addAll return false, so nothing is
     * notified then.
     */
    public void addAll(List<User> add) {
        int startPosition = mData.size();
        if (mData.addAll(add)) {
            notifyItemRangeInserted(startPosition, add.size());
        }
    }


    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, final int position) {
        final User item = mData.get(position);

        holder.mNickname.setText(item.getNickname());
        holder.mSign.setText(item.getSign());


        final String room_id = item.getIn_room();
        final String is_live = item.getIs_live();
        // is_fav equal to 1 means followed; any other value shows the follow button.
        final boolean is_fav = item.getIs_fav() == 1;
        // Not followed: the avatar depends only on the room state, and the button always shows the
        // outlined follow style.
        if (!is_fav) {
            // A non-empty, non-zero in_room means the user is in a room: the plain avatar is
            // swapped for the living avatar, labelled live or in-room depending on is_live.
            if (!TextUtils.isEmpty(room_id) && Integer.valueOf(room_id) != 0) {
                holder.mAvatar.setVisibility(View.GONE);
                holder.mLivingLayout.setVisibility(View.VISIBLE);
                holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
                if (!TextUtils.isEmpty(is_live) && Integer.valueOf(is_live) != 0) {
                    holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
                } else {
                    holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
                }
            } else {
                holder.mAvatar.setVisibility(View.VISIBLE);
                holder.mAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
                holder.mLivingLayout.setVisibility(View.GONE);
            }
            holder.mClickBg.setVisibility(View.GONE);
            holder.mClick.setBackgroundResource(R.drawable.shape_radius_2_stroke05_ff5c50);
            holder.mClick.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.mClick.setText(context.getResources().getString(R.string.rank_item_fav));
        } else {
            // Followed: in a room the button becomes enter-room with the gradient, white text and
            // its background view shown; otherwise it is a chat button in the outlined style.
            if (!TextUtils.isEmpty(room_id) && Integer.valueOf(room_id) != 0) {
                holder.mAvatar.setVisibility(View.GONE);
                holder.mLivingLayout.setVisibility(View.VISIBLE);
                holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
                if (!TextUtils.isEmpty(is_live) && Integer.valueOf(is_live) != 0) {
                    holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
                } else {
                    holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
                }
                holder.mClickBg.setVisibility(View.VISIBLE);
                holder.mClick.setBackgroundResource(R.drawable.shape_2_gradient_red);
                holder.mClick.setTextColor(context.getResources().getColor(R.color.white));
                holder.mClick.setText(context.getResources().getString(R.string.room_enter_in));
            } else {
                holder.mAvatar.setVisibility(View.VISIBLE);
                holder.mAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
                holder.mLivingLayout.setVisibility(View.GONE);
                holder.mClickBg.setVisibility(View.GONE);
                holder.mClick.setBackgroundResource(R.drawable.shape_radius_2_stroke05_ff5c50);
                holder.mClick.setTextColor(context.getResources().getColor(R.color.mainColor));
                holder.mClick.setText(context.getResources().getString(R.string.room_msg_chat_list));
            }
        }


        // Gender 2 gets the female badge; every other value, including 0, falls to the male badge.
        if (item.getGender() == 2) {
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }
        holder.mAge.setText(String.valueOf(item.getAge()));

        int live_level = item.getLive_level();
        int wealth_level = item.getWealth_level();
        // The level indexes the image array, clamped to its last entry. Example: wealth level 40
        // with an array of 30 images uses index 29.
        int wealth_level_res = ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)];
        holder.mLevel.setImageResource(wealth_level_res);

        int live_level_res = ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)];
        holder.mLiveLevel.setImageResource(live_level_res);
        // Level 0 hides the badge even though an image was set above.
        holder.mLiveLevel.setVisibility(live_level == 0 ? View.GONE : View.VISIBLE);
        holder.mLevel.setVisibility(wealth_level == 0 ? View.GONE : View.VISIBLE);

        String inClubLevel = item.getIn_club_level();
        // "∞" is checked first because Integer.valueOf cannot parse it; it gets its own background
        // and no level number.
        if (inClubLevel != null && "∞".equals(inClubLevel)) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            holder.mClubLevel.setText("");
            holder.mClubName.setText(item.getIn_club_name());
        } else if (!TextUtils.isEmpty(inClubLevel) && Integer.valueOf(inClubLevel) != 0) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(inClubLevel));
            holder.mClubLevel.setText(inClubLevel);
            holder.mClubName.setText(item.getIn_club_name());
        } else {
            holder.mClubLayout.setVisibility(View.GONE);
        }

        //贵族
        if (!TextUtils.isEmpty(item.getNoble_level()) && Integer.valueOf(item.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            // Noble levels are 1-based: level 1 uses imageNoble[0].
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(item.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }


        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                // in_room is parsed to a Long and back to a String for the room id, so for example
                // "0123" becomes "123".
                RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
            }
        });

        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_fav and room_id are the values captured at bind time; after a successful
                // follow, notifyDataSetChanged rebinds the row so the next tap takes the followed
                // branch.
                if (!is_fav) {
                    fav(item.getUid(), position);
                } else {
                    if (!TextUtils.isEmpty(room_id) && Integer.valueOf(room_id) != 0) {
                        RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
                    } else {
                        // Chat is opened with the uid as a string plus the nickname and avatar for
                        // the header.
                        ChatActivity.navToChat(context, String.valueOf(item.getUid()), item.getNickname(), item.getAvatar());
                    }
                }
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // The uid travels as an int extra under the key "uid".
                intent.putExtra("uid", item.getUid());
                context.startActivity(intent);
            }
        });

        // Example: distance "1.2km" and last-online "5 min ago" show as "1.2km·5 min ago"; with no
        // distance only the last-online text is shown.
        if (TextUtils.isEmpty(item.getDistance_text())) {
            holder.mLlastOnline.setText(item.getLast_online_at_text());
        } else {
            holder.mLlastOnline.setText(item.getDistance_text() + "·" + item.getLast_online_at_text());
        }
    }

    /**
     * The user object is read at call time, so the response updates that same object even if rows
     * are added while the request is pending.
     */
    private void fav(int uid, final int position) {
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + uid);
        final User target = mData.get(position);
            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (!MySingleton.showErrorCode(context, response)) {
                            // Only a response without an error code marks the user followed,
                            // redraws all rows and shows the confirmation toast.
                            target.setIs_fav(1);
                            SearchResultAdapter.this.notifyDataSetChanged();
                            ToastUtils.getInstance().showToast(context,"关注成功");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the loading popup is hidden; is_fav stays unchanged,
                    // so the button still offers follow.
                    PopLoading.getInstance().hide(context);
                }
            });
            // 5000 ms timeout and no retries, so a slow follow request fails once instead of being
            // sent again.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than failing if mData is null.
        return mData == null ? 0 : mData.size();
    }

    public class SearchResultViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mAvatar;
        private SimpleDraweeView mLivingAvatar;
        private TextView mNickname;
        private TextView mSign;
        private TextView mLlastOnline;
        private RelativeLayout mLivingLayout;
        private TextView mLivingText;
        private LinearLayout mSexLayout;
        private ImageView mSex;
        private TextView mAge;
        private ImageView mLevel;
        private ImageView mLiveLevel;
        private ImageView mNoble;
        private RelativeLayout mClubLayout;
        private RelativeLayout mClubLayoutBg;
        private TextView mClubName;
        private TextView mClubLevel;
        private TextView mClick;
        private View mClickBg;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_avatar);
            mLivingAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_fav_avatar_living_avatar);
            mNickname = (TextView) itemView.findViewById(R.id.item_nickname);
            mSign = (TextView) itemView.findViewById(R.id.item_sign);
            mLlastOnline = (TextView) itemView.findViewById(R.id.item_last_online);
            mLivingLayout = (RelativeLayout) itemView.findViewById(R.id.item_fav_avatar_is_living);
            mLivingText = (TextView) itemView.findViewById(R.id.item_fav_avatar_living_text);
            mSexLayout = (LinearLayout) itemView.findViewById(R.id.item_sex_layout);
            mSex = (ImageView) itemView.findViewById(R.id.item_sex);
            mAge = (TextView) itemView.findViewById(R.id.item_age);
            mLevel = (ImageView) itemView.findViewById(R.id.item_level);
            mLiveLevel = (ImageView) itemView.findViewById(R.id.item_user_live_level);
            mNoble = (ImageView) itemView.findViewById(R.id.item_noble);
            mClubLayout = (RelativeLayout) itemView.findViewById(R.id.item_club_level_layout);
            mClubLayoutBg = (RelativeLayout) itemView.findViewById(R.id.item_club_level_bg);
            mClubName = (TextView) itemView.findViewById(R.id.item_club_level_name);
            mClubLevel = (TextView) itemView.findViewById(R.id.item_club_level);
            mClick= (TextView) itemView.findViewById(R.id.item_click);
            mClickBg= itemView.findViewById(R.id.item_click_bg);
        }
    }
}
