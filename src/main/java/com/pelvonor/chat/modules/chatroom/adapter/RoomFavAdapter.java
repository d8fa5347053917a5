/*
 * Binds a list of User records into RecyclerView rows, each showing the avatar, nickname,
 * signature, gender and age, level, noble and fan-club badges, and a last-online line. The row
 * layout depends on in_room and is_live. A user in no room gets a plain avatar and a chat button,
 * and a user in a room gets the live avatar frame and an enter button. A live user with button
 * text gets an invite button in place of the enter button. Clicks open a private chat, enter the
 * voice room through the RoomController singleton, open the user's homepage, or send a PK invite
 * whose success reloads the owning RoomFavFragment.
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
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.fragment.RoomCommunicateFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomFavFragment;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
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

public class RoomFavAdapter extends RecyclerView.Adapter<RoomFavAdapter.ViewHolder> {
    private Context context;

    /**
     * Backing list, created with the adapter and changed only by addAll and clear; adapter
     * positions index straight into it.
     */
    private List<User> mDatas = new ArrayList<>();

    /**
     * Owning fragment, used after a successful PK invite to reload the list and reach its parent
     * fragment; when null, that follow-up is skipped.
     */
    private RoomFavFragment mRoomFavFragment;

    public RoomFavAdapter(Context context,RoomFavFragment mRoomFavFragment) {
        this.context = context;
        this.mRoomFavFragment =mRoomFavFragment;
    }

    /**
     * Appends at the end and reports only the new range, so rows already on screen keep their
     * bound views. Example: 5 rows plus 3 new users notifies an insertion of 3 starting at
     * position 5. An empty list makes addAll return false, so no notification is sent; datas must
     * not be null.
     */
    public void addAll(List<User> datas) {
        final int oldItemCount = mDatas.size();
        boolean b = mDatas.addAll(datas);
        if (b) {
            notifyItemRangeInserted(oldItemCount, datas.size());
        }
    }

    /**
     * Uses a full data-set change notification, since every row is removed at once.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the user bound at a position; outside 0..getItemCount()-1 the list throws
     * IndexOutOfBoundsException.
     */
    public User getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_fav, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final User item = mDatas.get(position);

        holder.mNickname.setText(item.getNickname());
        holder.mSign.setText(item.getSign());

        // room_id is final so the action-button listener below can re-check it when clicked;
        // is_live is only read during binding.
        final String room_id = item.getIn_room();
        String is_live = item.getIs_live();

        // An empty or "0" in_room means the user is in no room: show the plain avatar and make the
        // action button an outlined chat button. Both branches set every view's visibility and
        // style because holders are recycled and would otherwise keep the previous row's state.
        if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) {
            holder.mAvatar.setVisibility(View.VISIBLE);
            holder.mAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            holder.mLivingLayout.setVisibility(View.GONE);
            holder.mClickBg.setVisibility(View.GONE);
            holder.mClick.setBackgroundResource(R.drawable.shape_radius_2_stroke05_ff5c50);
            holder.mClick.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.mClick.setText(context.getResources().getString(R.string.room_msg_chat_list));
            holder.mClick.setVisibility(View.VISIBLE);
            holder.mInvitePk.setVisibility(View.GONE);
        } else {
            holder.mAvatar.setVisibility(View.GONE);
            holder.mLivingLayout.setVisibility(View.VISIBLE);
            holder.mLivingAvatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));
            holder.mClickBg.setVisibility(View.VISIBLE);
            holder.mClick.setBackgroundResource(R.drawable.shape_2_gradient_red);
            holder.mClick.setTextColor(context.getResources().getColor(R.color.white));
            holder.mClick.setText(context.getResources().getString(R.string.room_enter_in));
            // In a room but not live (empty or "0"), the label reads as in-room and the enter
            // button always shows in place of the invite button.
            if (TextUtils.isEmpty(is_live) || Integer.valueOf(is_live) == 0) {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_rooming));
                holder.mInvitePk.setVisibility(View.GONE);
                holder.mClick.setVisibility(View.VISIBLE);
            } else {
                holder.mLivingText.setText(context.getResources().getString(R.string.rank_item_living));
                // For a live user, non-empty button text swaps the enter button for the invite
                // button. A button_click of exactly "1" enables it with the active background; any
                // other value keeps it visible but disabled, with the muted background.
                holder.mInvitePk.setVisibility(TextUtils.isEmpty(item.getButton_text())?View.GONE:View.VISIBLE);
                holder.mClick.setVisibility(TextUtils.isEmpty(item.getButton_text())?View.VISIBLE:View.GONE);
                holder.mInvitePk.setText(item.getButton_text());
                holder.mInvitePk.setEnabled("1".equals(item.getButton_click())?true:false);
                holder.mInvitePk.setBackgroundResource("1".equals(item.getButton_click())?R.drawable.shape_radius_2_ff4978_ff82b0:R.drawable.shape_radius_2_solid_ff5c5030);
            }
        }

        // Gender 2 uses the nv drawables; every other value, including 0, falls back to nan.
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
        // Levels past the last table entry are clamped to it: with a 30-entry table, wealth level
        // 45 uses index 29. Level 0 still loads index 0, but the badge is hidden further down.
        int levelId = ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)];
        holder.mLevel.setImageResource(levelId);
        int livelevelId = ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)];
        holder.mLiveLevel.setImageResource(livelevelId);
        holder.mLiveLevel.setVisibility(live_level==0?View.GONE:View.VISIBLE);
        holder.mLevel.setVisibility(wealth_level==0?View.GONE:View.VISIBLE);
        // The "∞" level is matched first because Integer.valueOf cannot parse it. It gets the
        // fensituan_tuanzhang background and an empty level text. A non-zero numeric level picks
        // its background through ImageRes.getClubLevelRes and shows the number. An empty or "0"
        // level hides the badge.
        String in_club_level = item.getIn_club_level();
        if (in_club_level != null && "∞".equals(in_club_level)) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            holder.mClubLevel.setText("");
            holder.mClubName.setText(item.getIn_club_name());
        } else if (!TextUtils.isEmpty(in_club_level) && Integer.valueOf(in_club_level) != 0) {
            holder.mClubLayout.setVisibility(View.VISIBLE);
            holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(in_club_level));
            holder.mClubLevel.setText(in_club_level);
            holder.mClubName.setText(item.getIn_club_name());
        } else {
            holder.mClubLayout.setVisibility(View.GONE);
        }
        // Noble levels count from 1, so level n uses imageNoble[n-1]; for example, level 3 uses
        // index 2. An empty or non-positive level hides the badge.
        if (!TextUtils.isEmpty(item.getNoble_level()) && Integer.valueOf(item.getNoble_level()) > 0) {
            holder.mNoble.setVisibility(View.VISIBLE);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(item.getNoble_level())-1]);
        } else {
            holder.mNoble.setVisibility(View.GONE);
        }

        // The live frame is visible only when in_room is non-zero. Both covers are stored on
        // RoomController before startVoiceRoom is called. The room id is parsed as a Long and
        // turned back into a string.
        holder.mLivingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
                    }
                });

        // Repeats the in_room test made at bind time, so the click matches the label shown. No
        // room opens a private chat keyed by uid; otherwise it takes the same room-entry path as
        // the live frame.
        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(room_id) || Integer.valueOf(room_id) == 0) {
                    ChatActivity.navToChat(context, String.valueOf(item.getUid()), item.getNickname(), item.getAvatar());
                } else {
                    RoomController.getInstance().setRoom_cover(item.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(item.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(item.getIn_room())));
                }
            }
        });

        // Shown only for a live user with button text, and clickable only when button_click is
        // "1".
        holder.mInvitePk.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   invitePk(item.getUid(),position);
                                               }
                                           });
        // Taps anywhere else on the row open the user's homepage, with the uid in the "uid" extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", item.getUid());
                context.startActivity(intent);
            }
        });

        // The distance gets a middle-dot separator only when it is present, e.g. "1.2km·5 min
        // ago"; otherwise the line shows just the last-online text.
        if(TextUtils.isEmpty(item.getDistance_text())){
            holder.mLlastOnline.setText(item.getLast_online_at_text());
        }else{
            holder.mLlastOnline.setText(item.getDistance_text()+"·"+item.getLast_online_at_text());
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Looks up each child view once per inflated row, so that binding only sets values on cached
     * views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar; //头像
        private SimpleDraweeView mLivingAvatar; //直播头像

        private TextView mNickname; //昵称
        private TextView mSign; //签名

        private TextView mLlastOnline;

        private RelativeLayout mLivingLayout;
        private TextView mLivingText;

        private LinearLayout mSexLayout;
        private ImageView mSex; //性别
        private TextView mAge; //年龄
        private ImageView mLevel; //等级
        private ImageView mLiveLevel; //等级
        private ImageView mNoble; //贵族

        private RelativeLayout mClubLayout; //粉丝团
        private RelativeLayout mClubLayoutBg; //粉丝团背景
        private TextView mClubName; //粉丝团名字
        private TextView mClubLevel; //粉丝团等级
        private TextView mClick; //点击
        private View mClickBg;
        private TextView mInvitePk;


        public ViewHolder(View itemView) {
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
            mClick = (TextView) itemView.findViewById(R.id.item_click);
            mClickBg = itemView.findViewById(R.id.item_click_bg);
            mInvitePk = (TextView) itemView.findViewById(R.id.item_invite_pk);
        }
    }


    /**
     * Sends a request with no body to the pkApply endpoint, with to_uid appended to the query. A
     * response without an error code shows the sent toast. Only when the fragment's parent is a
     * RoomCommunicateFragment does it then reload the list and hide that parent's room message
     * view. A network error shows a fixed failure toast.
     */
    private void invitePk(int uid,int position) {
        String url = ApiUtils.pkApply("&to_uid="+uid);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any exception thrown on the success path is caught and printed, so a
                        // failed follow-up does not escape the response callback.
                        try {
                            // A true result from showErrorCode ends handling here; the invite is
                            // treated as sent only on false.
                            if (!MySingleton.showErrorCode(context, response)) {

                                ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.pk_invite_toast));

                                if (mRoomFavFragment != null) {
                                    if (mRoomFavFragment.getParentFragment() instanceof RoomCommunicateFragment) {
                                        // The reload runs before the message view is hidden, and
                                        // both depend on the parent check above.
                                        mRoomFavFragment.onRefresh();
                                        RoomMessageList mRoomMessageList = ((RoomCommunicateFragment) mRoomFavFragment.getParentFragment()).getRoomMessageList();
                                        if (mRoomMessageList != null){
                                            mRoomMessageList.hideRoomMessageView();
                                        }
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
                ToastUtils.getInstance().showToast(context, "PK邀请发送失败，请重试");
            }
        });

        // A 5-second timeout with zero retries, so a slow invite is not sent again automatically.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the shared Volley queue; Volley delivers responses on the main thread, which
        // the toast and view calls above need.
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
