/*
 * Lists users waiting for the microphone in a live room, with profile details and two actions per
 * row. Accept switches the room manager's mic mode and then calls agreeUserMic for that user
 * through RoomController. Cancel sends a request to end that user's request and, on success,
 * passes the returned list to setMicList. setData only stores the list reference and announces no
 * change, so the caller has to refresh the adapter. Both actions find their user through the
 * position saved on the holder at bind time.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.List;

import org.json.JSONObject;

public class MicListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TalkUserList.TalkUser> want_talk_list;
    private LiveRoomPresenter liveRoomPresenter;

    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    public MicListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list as is; nothing is copied and the RecyclerView is not notified.
     */
    public void setData(List<TalkUserList.TalkUser> list) {
        want_talk_list = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_mic_new_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        TalkUserList.TalkUser talkUser = want_talk_list.get(position);
        // An empty or null sign is written as blank text, which clears any sign left from a
        // recycled row.
        if (TextUtils.isEmpty(talkUser.getSign())) {
            viewHolder.mSign.setText("");
        } else {
            viewHolder.mSign.setText(talkUser.getSign());
        }

        // Gender 2 gets the nv drawables; every other value gets the nan ones.
        if (talkUser.getGender() == 2) {
            viewHolder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
            viewHolder.mSex.setBackgroundResource(R.drawable.nv);
        } else {
            viewHolder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
            viewHolder.mSex.setBackgroundResource(R.drawable.nan);
        }
        viewHolder.mAge.setText(String.valueOf(talkUser.getAge()));

        // Three cases for the club level. The string "∞" shows the leader background with no level
        // number. Empty or "0" hides the club badge. Any other value is parsed as an integer and
        // shown with the background from ImageRes.getClubLevelRes, so "5" shows the text 5 on its
        // level background.
        String in_club_level = talkUser.getIn_club_level();
        if (in_club_level != null && "∞".equals(in_club_level)) {
            viewHolder.mClubLayout.setVisibility(View.VISIBLE);
            viewHolder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
            viewHolder.mClubLevel.setText("");
            viewHolder.mClubName.setText(talkUser.getIn_club_name());
        } else if (TextUtils.isEmpty(in_club_level) || Integer.valueOf(in_club_level) == 0) {
            viewHolder.mClubLayout.setVisibility(View.GONE);
        } else {
            viewHolder.mClubLayout.setVisibility(View.VISIBLE);
            viewHolder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(in_club_level));
            viewHolder.mClubLevel.setText(in_club_level);
            viewHolder.mClubName.setText(talkUser.getIn_club_name());
        }

        // Noble level n selects imageNoble[n-1]. An empty or non-positive level hides the badge.
        if (!TextUtils.isEmpty(talkUser.getNoble_level()) && Integer.valueOf(talkUser.getNoble_level()) > 0) {
            viewHolder.mNoble.setVisibility(View.VISIBLE);
            viewHolder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(talkUser.getNoble_level()) - 1]);
        } else {
            viewHolder.mNoble.setVisibility(View.GONE);
        }

        viewHolder.textView_name.setText(talkUser.getNickname());

        // Both level icons are clamped to the last entry of their tables, so oversized levels
        // reuse the top icon. A level of 0 still selects entry 0, but that icon is hidden below.
        int live_level = talkUser.getLive_level();
        int wealth_level = talkUser.getWealth_level();
        int minLevel = Math.min(wealth_level, ImageRes.imageWealthRes.length - 1);
        int level = ImageRes.imageWealthRes[minLevel];
        viewHolder.item_level.setImageResource(level);
        int live_res = ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)];
        viewHolder.mLiveLevel.setImageResource(live_res);
        viewHolder.mLiveLevel.setVisibility(live_level == 0 ? View.GONE : View.VISIBLE);
        viewHolder.item_level.setVisibility(wealth_level == 0 ? View.GONE : View.VISIBLE);
        viewHolder.SimpleDraweeView_avatar.setImageURI(OtherUtils.getFileUrl(talkUser.getAvatar()));
        // Stored so the click handlers, set up once per holder, can find this row's user.
        viewHolder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        // Reports no rows until setData has been given a non-null list.
        return want_talk_list == null ? 0 : want_talk_list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView SimpleDraweeView_avatar;
        private TextView textView_name;
        private RelativeLayout mClubLayout;
        private RelativeLayout mClubLayoutBg;
        private TextView mClubName;
        private TextView mClubLevel;
        private TextView textView_opera;
        private TextView textView_cancle;
        private ImageView mNoble;

        /**
         * -1 means the holder has not been bound yet; both buttons do nothing in that state.
         */
        public int position = -1;

        private LinearLayout mSexLayout;
        private TextView mSign;
        private ImageView mSex, item_level;
        private TextView mAge;
        private ImageView mLiveLevel;

        public ViewHolder(View itemView) {
            super(itemView);

            mSign = itemView.findViewById(R.id.item_sign);
            SimpleDraweeView_avatar = itemView.findViewById(R.id.item_fav_avatar_living_avatar);
            textView_name = itemView.findViewById(R.id.item_nickname);
            mClubLayout = itemView.findViewById(R.id.item_club_level_layout);
            mClubLayoutBg = itemView.findViewById(R.id.item_club_level_bg);
            mClubName = itemView.findViewById(R.id.item_club_level_name);
            mClubLevel = itemView.findViewById(R.id.item_club_level);
            textView_opera = itemView.findViewById(R.id.item_sure_click);
            mNoble = itemView.findViewById(R.id.item_noble);
            mSexLayout = itemView.findViewById(R.id.item_sex_layout);
            item_level = itemView.findViewById(R.id.item_level);
            mLiveLevel = itemView.findViewById(R.id.item_user_live_level);
            mSex = itemView.findViewById(R.id.item_sex);
            mAge = itemView.findViewById(R.id.item_age);
            textView_cancle = itemView.findViewById(R.id.item_cancle_click);

            // Accept calls switchMicMod before agreeUserMic for the user at the bound position.
            textView_opera.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    if (position != -1) {
                        TalkUserList.TalkUser talkUser = want_talk_list.get(position);
                        RoomController.getInstance().getRoomManager().switchMicMod();
                        RoomController.getInstance().getBaseRoomHelper().agreeUserMic(talkUser.getId());
                    }
                }
            });

            textView_cancle.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    if (position != -1) {
                        TalkUserList.TalkUser talkUser = want_talk_list.get(position);
                        // The room id from the room manager is parsed as a long and sent together
                        // with the user's id.
                        long curtime = Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
                        cancelRequestMic(curtime, talkUser.getId());

                    }
                }
            });
        }

        public void setPosition(int position){
            this.position = position;
        }
    }

    /**
     * Builds the query suffix "&id=<roomId>&uid=<userId>". For example, room 1001 and user 42 give
     * "&id=1001&uid=42", which ApiUtils.getApiRoomEndWantTalk turns into the URL. A null body
     * makes Volley send a GET.
     */
    private void cancelRequestMic(long curtime,long userId){
        String url = "&id=" + curtime + "&uid=" + userId;
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRoomEndWantTalk(url), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Responses that showErrorCode reports as errors are not parsed. Any exception
                    // while parsing or applying the list is caught and only printed.
                    boolean isErrorCode = MySingleton.showErrorCode(context, response);
                    if (!isErrorCode) {
                        TalkUserList mTalkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (mTalkUserList != null) {
                            Log.e("cancelRequestMic", "getMicList want_count:"+mTalkUserList.getWant_talk_user_count());
                            RoomController.getInstance().getBaseRoomHelper().setMicList(mTalkUserList);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
             }
        });
        // Each attempt waits up to 5000 ms. Up to 3 retries follow, with the default backoff
        // multiplier growing the timeout between tries.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
