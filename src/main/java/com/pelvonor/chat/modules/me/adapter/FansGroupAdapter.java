/*
 * Lists the fan clubs the user has joined; each row shows the host, club name and level, end-time
 * text, a badge button, and an avatar that switches to a live or in-room layout when the host is
 * in a room. Data is appended by addAll and emptied by clear. Tapping a row opens the host's
 * homepage and tapping the live avatar enters the voice room. The renewal link asks for
 * confirmation and then passes the host uid to RenewalFeeCallback. The badge button sends a
 * setBadge request, and a reply with status ok fires SetBadgeCallback; the row itself changes only
 * when the list is rebound.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupListData;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FansGroupAdapter extends RecyclerView.Adapter<FansGroupAdapter.ViewHolder> {

    /**
     * Backing list; only addAll and clear change it.
     */
    private List<FansGroupListData.JoinClubListBean> mDatas = new ArrayList<>();
    /**
     * Called when a badge request returns status ok; while it is null, a successful request has no
     * visible effect here.
     */
    private SetBadgeCallback callback;

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Same append pattern as the other list adapters: 10 rows plus 4 new ones gives
     * notifyItemRangeInserted(10, 4), and an empty list sends no notification.
     */
    public void addAll(List<FansGroupListData.JoinClubListBean> data) {
        int picStartPos = mDatas.size();
        if (mDatas.addAll(data)) {
            notifyItemRangeInserted(picStartPos, data.size());
        }
    }

    public interface SetBadgeCallback {
        void badge();
    }

    public interface RenewalFeeCallback {
        void renewalFee(String toUid);
    }

    /**
     * Receives the host uid once the user confirms a renewal; while it is unset, the confirm
     * button does nothing.
     */
    private RenewalFeeCallback renewalFeeCallback;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text_name;
        private TextView text_group_name;
        private TextView text_end_time;
        private TextView text_badge;
        private SimpleDraweeView item_avatar;
        private SimpleDraweeView item_fav_avatar_living_avatar;
        private TextView item_fav_avatar_living_text;
        private RelativeLayout item_fav_avatar_is_living;
        private RelativeLayout relative_level;
        private TextView text_level_name;
        private RelativeLayout relative_club_level;
        private TextView text_level;
        private TextView text_renewal_fee;

        public ViewHolder(View itemView) {
            super(itemView);
            text_name = itemView.findViewById(R.id.text_name);
            text_group_name = itemView.findViewById(R.id.text_group_name);
            text_end_time = itemView.findViewById(R.id.text_end_time);
            text_badge = itemView.findViewById(R.id.text_badge);
            item_fav_avatar_living_text = itemView.findViewById(R.id.item_fav_avatar_living_text);
            text_level_name = itemView.findViewById(R.id.text_level_name);
            text_level = itemView.findViewById(R.id.text_level);
            text_renewal_fee = itemView.findViewById(R.id.text_renewal_fee);
            item_avatar = itemView.findViewById(R.id.item_avatar);
            item_fav_avatar_living_avatar = itemView.findViewById(R.id.item_fav_avatar_living_avatar);
            item_fav_avatar_is_living = itemView.findViewById(R.id.item_fav_avatar_is_living);
            relative_level = itemView.findViewById(R.id.relative_level);
            relative_club_level = itemView.findViewById(R.id.relative_club_level);
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans_group_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final FansGroupListData.JoinClubListBean item = mDatas.get(position);
        holder.text_name.setText(item.getTitle());
        holder.text_group_name.setText(item.getText());
        holder.text_end_time.setText(item.getText2());
        // With badge "0" the button is enabled and sends the request. Otherwise it is disabled and
        // no new listener is set, so a listener left on a recycled holder cannot fire.
        if (item.getJoin_club_data().getBadge().equals("0")) {//该粉丝团等级，如果是0就没佩戴，否则就是已佩戴
            holder.text_badge.setEnabled(true);
            holder.text_badge.setText("佩戴徽章");
            holder.text_badge.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.mainColor));
            holder.text_badge.setBackgroundResource(R.drawable.shape_stroke_2_red);
            holder.text_badge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBadge(item.getUid(), position);
                }
            });
        } else {
            holder.text_badge.setEnabled(false);
            holder.text_badge.setText("已戴徽章");
            holder.text_badge.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.mainColor_60));
            holder.text_badge.setBackgroundResource(R.drawable.shape_stroke_2_red_qian);
        }
        final String room_id = item.getIn_room();
        String is_live = item.getIs_live();
        // An empty room id, or one that parses to 0, shows the plain avatar; any other number
        // shows the living layout. Text that is not a number throws here during binding.
        if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) {
            holder.item_avatar.setVisibility(View.VISIBLE);
            holder.item_avatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            holder.item_fav_avatar_is_living.setVisibility(View.GONE);//不显示直播中
        } else {
            holder.item_avatar.setVisibility(View.GONE);
            holder.item_fav_avatar_is_living.setVisibility(View.VISIBLE);//显示直播中或在房间中的布局
            holder.item_fav_avatar_living_avatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            // Inside a room, a nonzero is_live selects the living label; an empty or zero value
            // selects the in-room label.
            if (!TextUtils.isEmpty(is_live) && Integer.valueOf(is_live) != 0) {
                holder.item_fav_avatar_living_text.setText(holder.itemView.getContext().getResources().getString(R.string.rank_item_living));
            } else {
                holder.item_fav_avatar_living_text.setText(holder.itemView.getContext().getResources().getString(R.string.rank_item_rooming));
            }
        }
        // Level "0" hides the level block, but the level name and number below are still written
        // into it.
        if (item.getJoin_club_data().getClub_level().equals("0")) {
            holder.relative_level.setVisibility(View.GONE);//如果是0就不显示
        } else {
            holder.relative_level.setVisibility(View.VISIBLE);
            holder.relative_club_level.setBackgroundResource(ImageRes.getClubLevelRes(item.getJoin_club_data().getClub_level()));
        }
        holder.text_level_name.setText(item.getJoin_club_data().getName());
        holder.text_level.setText(item.getJoin_club_data().getClub_level());
        // Renewal goes through a confirm dialog; only its yes button reaches the callback.
        holder.text_renewal_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopConfirmView.getInstance()
                        .setTitle("续费").setText("是否继续真爱主播?")
                        .setNoText("取消").setYesText("确定")
                        .setYesClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (renewalFeeCallback != null) {
                                    renewalFeeCallback.renewalFee(item.getUid());
                                }
                            }
                        }).show(holder.itemView.getContext());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), HomepageActivity.class);
                // The uid is parsed to an int for the homepage extra, so a uid that is not a
                // number throws when the row is tapped.
                intent.putExtra("uid", Integer.valueOf(item.getUid()));
                v.getContext().startActivity(intent);
            }
        });
        holder.item_fav_avatar_is_living.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the host is the current user, startVoiceRoom is called without a room id;
                // otherwise the row's room id is passed.
                if (PreferenceManager.getInstance().getUserId() == Integer.valueOf(item.getUid())) {
                    RoomController.getInstance().startVoiceRoom(v.getContext());
                } else {
                    RoomController.getInstance().startVoiceRoom(v.getContext(), room_id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setRenewalFeeCallback(RenewalFeeCallback callback) {
        this.renewalFeeCallback = callback;
    }

    /**
     * Builds the URL by passing a to_uid parameter to ApiUtils.setBadge, then queues a Volley
     * JsonObjectRequest that has a null body.
     */
    private void setBadge(String uid, final int position) {
        String url = ApiUtils.setBadge("&to_uid=" + uid);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Only a reply with status "ok" and a registered callback calls badge(); other
                    // statuses are ignored, and JSON errors are printed.
                    if (jsonObject.has("status")) {
                        String status = jsonObject.getString("status");
                        if (status.equals("ok") && callback != null) {
                            callback.badge();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are not handled here, so a failed request leaves the row unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The first timeout is 5 seconds with up to 3 retries. With the default multiplier the
        // timeout doubles on each retry, 5, 10, 20 and then 40 seconds, so the server may receive
        // the request up to four times.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Added to the RequestQueue held by MySingleton.getInstance().
        MySingleton.getInstance().getRequestQueue().add(mJsonObjectRequest);
    }

    public void setCallback(SetBadgeCallback callback) {
        this.callback = callback;
    }
}
