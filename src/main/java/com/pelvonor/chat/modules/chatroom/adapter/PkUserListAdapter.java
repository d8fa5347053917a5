/*
 * Renders chat-room members as rows with avatar, name, age, signature and badges, and lets the
 * viewer follow a member or open their homepage. Rows come from mDatas, which only clear and
 * addAll change, each sending the matching change notice. onBindViewHolder picks drawables from
 * ImageRes arrays by level and shows or hides each badge. A follow tap runs addFav, which sends a
 * Volley request and, once the server reports no error, sets is_fav to 1 and redraws the whole
 * list so the button turns into its followed state.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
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
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PkUserListAdapter extends RecyclerView.Adapter<PkUserListAdapter.ViewHolder> {

    private Context context;
    /**
     * Backing rows for the list; each position maps directly to one member.
     */
    private List<ChatRoomMemberList.ChatRoomMember> mDatas = new ArrayList<>();

    public PkUserListAdapter(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pk_user_list, viewGroup, false));

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends at the end and announces only the new range: with 5 rows and 3 added, items 5 to 7
     * are reported inserted. An empty list makes addAll return false, so no notice is sent.
     */
    public void addAll(List<ChatRoomMemberList.ChatRoomMember> list) {
        int start = mDatas.size();
        if (mDatas.addAll(list))
            notifyItemRangeInserted(start, list.size());
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final ChatRoomMemberList.ChatRoomMember user = mDatas.get(position);
        holder.mAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.mAge.setText(String.valueOf(user.getAge()));
        holder.mName.setText(user.getNickname());
        holder.mSign.setText(user.getSign());
        // Gender 2 selects the nv drawables; every other value, 0 included, falls to the nan
        // drawables.
        if (user.getGender() == 2) {
            holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            holder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            holder.mSex.setBackgroundResource(R.drawable.nan);
        }

        // "∞" gets the fensituan_tuanzhang badge with blank level text. Any other non-empty level
        // is parsed as a decimal integer, so it must be numeric. Null, empty or "0" hides the badge.
        String in_club_level = user.getIn_club_level();
        if (in_club_level != null && "∞".equals(in_club_level)) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            holder.mClubLevel.setText("");
            holder.mClubName.setText(user.getIn_club_name());
        } else if (!TextUtils.isEmpty(in_club_level) && Integer.valueOf(in_club_level) != 0) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(in_club_level));
            holder.mClubLevel.setText(in_club_level);
            holder.mClubName.setText(user.getIn_club_name());
        } else {
            holder.mClubLayout.setVisibility(View.GONE);
        }

        int live_level = user.getLive_level();
        int wealth_level = user.getWealth_level();

        // Levels above the table are clamped to its last entry: with a 10-entry table, level 15
        // uses index 9. Level 0 still resolves a drawable, but the view is hidden below.
        int live_level_res = ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)];
        int wealth_level_res = ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)];

        holder.mLiveLevel.setImageResource(live_level_res);
        holder.mUserLevel.setImageResource(wealth_level_res);

        holder.mLiveLevel.setVisibility(live_level == 0 ? View.GONE : View.VISIBLE);
        holder.mUserLevel.setVisibility(wealth_level == 0 ? View.GONE : View.VISIBLE);


        // The viewer's own row gets no follow button.
        if (user.getId() == PreferenceManager.getInstance().getUserId()) {
            holder.mFavBtn.setVisibility(View.GONE);
        } else {
            // Only an unfollowed member gets a click listener; the followed state is shown
            // disabled, so a listener left from an earlier bind gets no taps.
            if (user.getIs_fav() == 0) {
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

        // Noble levels start at 1, so level n uses imageNoble[n - 1]; empty or non-positive hides
        // the badge.
        if (!TextUtils.isEmpty(user.getNoble_level()) && (Integer.valueOf(user.getNoble_level())) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(user.getNoble_level()) - 1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    // The member id is narrowed to int before it goes into the uid extra.
                    intent.putExtra("uid", (int) user.getId());
                    context.startActivity(intent);
                }

            }
        });

    }

    /**
     * True shows the enabled rank_item_fav text with the full-colour outline; false shows
     * rank_item_faved with the 40-suffixed style and disables the view.
     */
    private void displayTextFav(boolean state, TextView textView) {
        textView.setVisibility(View.VISIBLE);
        textView.setEnabled(state);
        if (state) {
            textView.setText(context.getResources().getString(R.string.rank_item_fav));
            textView.setBackgroundResource(R.drawable.shape_radius_4_stroke_ff623c);
            textView.setTextColor(context.getResources().getColor(R.color.rank_list_all_visible_color));
        } else {
            textView.setText(context.getResources().getString(R.string.rank_item_faved));
            textView.setBackgroundResource(R.drawable.shape_radius_4_stroke_ff623c40);
            textView.setTextColor(context.getResources().getColor(R.color.rank_list_all_visible_color40));
        }
    }

    /**
     * Reads the member from the list at tap time and sends its id as the fuid parameter.
     */
    private void addFav(final List<ChatRoomMemberList.ChatRoomMember> list, final int position) {
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + list.get(position).getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // showErrorCode returning false is taken as success; only then is the member
                    // marked followed and the list redrawn, which rebinds the button as followed.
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
                // On a network failure the loading popup is hidden and the row keeps its
                // unfollowed state.
                PopLoading.getInstance().hide(context);
            }
        });
        // One attempt with a 5000 ms timeout and no retries, so a follow is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Looks up every child view once when the row is inflated, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mAvatar;
        private ImageView mNoble;
        private TextView mName;

        private LinearLayout mSexLayout;
        private ImageView mSex;

        private TextView mAge;

        private ImageView mUserLevel;
        private ImageView mLiveLevel;

        private RelativeLayout mClubLayout;
        private RelativeLayout mClubLayoutBg;
        private TextView mClubName;
        private TextView mClubLevel;
        private TextView mSign;
        private TextView mFavBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_avatar);
            mNoble = (ImageView) itemView.findViewById(R.id.item_noble);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            mSexLayout = (LinearLayout) itemView.findViewById(R.id.item_sex_layout);
            mSex = (ImageView) itemView.findViewById(R.id.item_sex);
            mAge = (TextView) itemView.findViewById(R.id.item_age);
            mUserLevel = (ImageView) itemView.findViewById(R.id.item_user_level);
            mLiveLevel = (ImageView) itemView.findViewById(R.id.item_user_live_level);
            mClubLayout = (RelativeLayout) itemView.findViewById(R.id.item_club_level_layout);
            mClubLayoutBg = (RelativeLayout) itemView.findViewById(R.id.item_club_level_bg);
            mClubName = (TextView) itemView.findViewById(R.id.item_club_level_name);
            mClubLevel = (TextView) itemView.findViewById(R.id.item_club_level);
            mSign = (TextView) itemView.findViewById(R.id.item_list_sign);
            mFavBtn = (TextView) itemView.findViewById(R.id.item_list_fav);
        }
    }
}
