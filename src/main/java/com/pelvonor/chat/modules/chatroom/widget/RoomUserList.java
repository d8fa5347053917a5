/*
 * Shows a chat room's host header and a horizontal strip of audience members, with online counts,
 * follow button, zone label, notice and host animation. All room data is read live from the
 * RoomController singleton's room state rather than cached. The audience strip fills from two
 * sources: paged HTTP fetches in fetchData, triggered by initData and by scrolling to the end, and
 * pushed member lists from refreshUserList, which reach the adapter through MyHandler. The shared
 * isLoading flag, page counter and last-scroll timestamp decide which source may replace the list
 * at a given moment.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomStateInfoUser;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.modules.chatroom.adapter.AudienceAdapter;
import com.pelvonor.chat.modules.chatroom.fragment.PKRoomFragment;
import com.pelvonor.chat.modules.chatroom.fragment.VoiceRoomAnchorNoticeDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.VoiceRoomNoticeDialogFragment;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomCloseDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomZoneChoiceDialog;
import com.pelvonor.chat.modules.chatroom.widget.dialog.RoomZoneJoinDialog;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Host header plus audience strip for a room; it listens to adapter item clicks and to clicks on
 * its own header, close, follow, zone and notice views.
 */
public class RoomUserList extends CustomBaseViewLinear implements AudienceAdapter.OnRecyclerViewListener, View.OnClickListener {

    private static final String TAG = "RoomUserList";

    /**
     * A pushed member list is dropped if the user scrolled within this many milliseconds, so the
     * strip does not jump under the user's finger.
     */
    private static final int TIME_REFRESH_SCROLL_INTERVAL = 5 * 1000;

    private RecyclerView listView;
    private ImageView header_img_civ;
    private ImageView header_img_level;
    private ImageView mPkLevel;
    private TextView nick_name_tv;
    private TextView iv_id_host;
    private TextView online_tv;
    private TextView all_online_tv;
    private TextView mNotice;
    /**
     * Set when a scroll to the end starts a page fetch and cleared on that fetch's response or
     * error; it stops duplicate page requests and makes MyHandler skip pushed refreshes while a
     * fetch is in flight.
     */
    private boolean isLoading = false;
    /**
     * Wall-clock time of the last onScrolled callback; 0 means never scrolled, so the first pushed
     * list always passes the 5 s check.
     */
    private long scroll_time = 0;
    private AudienceAdapter adapter;
    /**
     * Handed to the adapter at construction; fetchData reads its size to decide whether to request
     * the next page, and onItemClick indexes it by adapter position, so both rely on it holding
     * the adapter's rows.
     */
    private List<ChatRoomMemberList.ChatRoomMember> items;
    private Handler handler;
    /**
     * One-based number of the last audience page requested: raised before a "more" request,
     * lowered again if it fails, and reset to 1 on a fresh fetch or a pushed refresh.
     */
    private int page = 1;
    private ImageView do_Fav_bt;
    /**
     * Used without a null check by item clicks, the close button and the header, so it must be set
     * before the user can tap those views.
     */
    private LiveRoomPresenter liveRoomPresenter;

    private VoiceRoomMotionView mHostAvatarAnima;
    private SimpleDraweeView mHostAvatar;
    private RelativeLayout mHostAnimationLayout;
    private View mHostCloseVolumeBg;
    private ImageView mHostCloseVolume;
    private TextView mDistance;

    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    private TextView mRoomZone;
    private RoomZoneChoiceDialog mRoomZoneChoiceDialog; // 选择分区对话框

    public RoomUserList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_list;
    }

    @Override
    protected void initView() {
        // Handler() with no arguments binds to the Looper of the thread running initView, so the
        // messages below are handled on that thread.
        handler = new MyHandler();
        mPkLevel = (ImageView) findViewById(R.id.pk_level_bg);
        header_img_civ = (ImageView) findViewById(R.id.imageView_header);
        header_img_level = (ImageView) findViewById(R.id.imageView_level);
        nick_name_tv = (TextView) findViewById(R.id.textView_nickname);
        iv_id_host = (TextView) findViewById(R.id.iv_id_host);
        online_tv = (TextView) findViewById(R.id.online_count);
        all_online_tv = (TextView) findViewById(R.id.all_count);
        mHostCloseVolumeBg = findViewById(R.id.iv_volume_close_bg);
        mHostCloseVolume = (ImageView)findViewById(R.id.iv_volume_close);
        mDistance = (TextView)findViewById(R.id.room_distance);
        mNotice = (TextView) findViewById(R.id.room_notice);
        mNotice.setOnClickListener(this);

        do_Fav_bt = (ImageView) findViewById(R.id.button_fav);
        listView = (RecyclerView) findViewById(R.id.listView_audience);
        mHostAvatar = (SimpleDraweeView) findViewById(R.id.civ_host_avatar);
        mHostAvatarAnima = (VoiceRoomMotionView)findViewById(R.id.host_motion);
        mHostAnimationLayout = (RelativeLayout)findViewById(R.id.host_ani_layout);
        mRoomZone = (TextView) findViewById(R.id.imageview_room_zone);

        // Falls back to "0" when room state or its view count is missing.
        all_online_tv.setText(getAllOnlineUser());

        header_img_civ.setOnClickListener(this);
        do_Fav_bt.setOnClickListener(this);
        findViewById(R.id.imageButton_close).setOnClickListener(this);
        findViewById(R.id.imageView_header_bg).setOnClickListener(this);
        mRoomZone.setOnClickListener(this);

        listView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        items = new ArrayList<>();
        adapter = new AudienceAdapter(getContext(), items);
        adapter.setOnRecyclerViewListener(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scroll_time = System.currentTimeMillis();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Uses the last visible position, so a partly visible final item counts as the
                // end. With an empty list this is -1, and -1 + 1 == 0 == itemCount still fires,
                // but fetchData then takes its page-1 branch because items is empty.
                int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = listView.getAdapter().getItemCount();
                if (lastCompletelyVisibleItemPosition + 1 == itemCount) {
                    // Runs on every scroll state change, including settling to idle, so without
                    // this guard one fling could start several page requests.
                    if (!isLoading) {
                        isLoading = true;
                        fetchData(true);
                    }
                }
            }
        });

        // Measures the header avatar early so getSeatViewMeasure can report a width before the
        // first layout pass.
        measureView();
    }

    /**
     * Writes the raw string into room state first, then shows it after a round trip through
     * parseInt, so "0120" shows as 120.
     */
    public void updateAllOnline(String viewCount) {
        if (null != viewCount) {
            if (null != getRoomStateInfo()) {
                getRoomStateInfo().setView_count(viewCount);
            }
            int allCount = Integer.parseInt(viewCount);
            all_online_tv.setText(String.valueOf(allCount));
        }
    }

    /**
     * Clears the old audience, paints the header from the current room state, then requests page
     * 1; isLoading is not set here, so a pushed list may still land before the response.
     */
    public void initData() {
        adapter.clear();
        setRoomInfo();
        fetchData(false);
    }

    /**
     * The anchor never sees the follow button; a viewer sees it only while is_fav is false.
     */
    public void refreshFavInfo(boolean is_fav) {
        if (RoomController.getInstance().isAnchor()) {
            do_Fav_bt.setVisibility(View.GONE);
        } else {
            do_Fav_bt.setVisibility(is_fav ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Parses a pushed member list and ignores lists for other rooms. Both counts update at once,
     * but the list update goes through MyHandler and only if the last scroll was more than 5 s
     * ago. Example: last scroll at t=10,000 ms and a push at t=13,000 ms gives 3,000 ≤ 5,000, so
     * the counts change and the list does not.
     */
    public void refreshUserList(int online_user_count, String members) {
        ChatRoomMemberList members_info = JSON.parseObject(members, ChatRoomMemberList.class);
        if (null == members_info) {
            return;
        }
        if (TextUtils.equals(members_info.getRoom_id(), RoomController.getInstance().getRoomManager().getRoomId())) {
            online_tv.setText(String.valueOf(online_user_count));
            updateAllOnline(members_info.getView_count());
            if ((System.currentTimeMillis() - scroll_time) > TIME_REFRESH_SCROLL_INTERVAL && members_info.getData() != null) {
                // The list travels in a Bundle via putSerializable, so ChatRoomMemberList must
                // stay Serializable for this path to work.
                Message msg = Message.obtain();
                msg.what = MESSAGE_WHAT_REFRESH_USER_LIST;
                Bundle data = new Bundle();
                data.putSerializable("data", members_info);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }

    public void clearData() {
        clearCache();
    }

    /**
     * A "more" request with a non-empty list asks for the next page; anything else restarts at
     * page 1 and sends no page parameter. Example: after page 1 is shown, reaching the end sends
     * "&page=2"; if that fails, page drops back to 1 so the next attempt asks for page 2 again.
     */
    private void fetchData(final boolean more) {
        Log.e(TAG, "fetchData : more : " + more);
        String params = "&id=" + getRoomId();
        if (more && items.size() > 0) {
            page = page + 1;
            params += "&page=" + page;
        } else {
            page = 1;
        }
        String url = ApiUtils.getApiRoomUserList(params);
        FastJsonRequest request = new FastJsonRequest<>(url, ChatRoomMemberList.class, new HttpListenerWithHeaders<ChatRoomMemberList>() {
            @Override
            public void onResponse(ChatRoomMemberList response, Map<String, String> headers) {
                // Cleared before the content check, so an empty or null response still unblocks
                // further scroll loads.
                isLoading = false;
                // An empty page leaves the list and count as they are, and page keeps its raised
                // value.
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    if (!more) {
                        adapter.clear();
                    }
                    // On the first page, a member whose id equals the room id is removed. The
                    // header uses that same id for its own popup, so the host is not shown twice.
                    if (page == 1 && response.getData().get(0).getId() == getRoomId())
                        response.getData().remove(0);
                    adapter.addAll(response.getData());
                    // Only the first page can end up empty here, after that removal; for example,
                    // a page 1 holding only that member hides the strip.
                    listView.setVisibility(response.getData().size() > 0 ? VISIBLE : GONE);

                    // The server's total replaces the online count that refreshUserList last set.
                    online_tv.setText(String.valueOf(response.getCount()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // Undoes the increment from a failed "more" request, so pages are not skipped;
                // page 1 is never lowered.
                if (more && page > 1) {
                    page = page - 1;
                }
                error.printStackTrace();
            }
        });
        // 5000 ms timeout, 3 retries, backoff multiplier 1.0. That gives up to 4 attempts of 5, 10,
        // 20 and 40 s before onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Also drops pending handler messages, including the delayed follow prompt and any queued
     * pushed list, so none run on a detached view.
     */
    private void clearCache() {
        if (null != items) {
            items.clear();
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    //更新主播音量按钮状态
    public void updateHostVolume(){
        boolean isCloseVolume = isCloseUserVolume(getRoomId());
        mHostCloseVolumeBg.setVisibility(isCloseVolume ? View.VISIBLE : View.GONE);
        mHostCloseVolume.setVisibility(isCloseVolume ? View.VISIBLE : View.GONE);

        //更新PK房间内主播音量的状态
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                PKRoomFragment pkRoomFragment = pkRoomHelper.getPkRoomFragment();
                if (pkRoomFragment != null) {
                    pkRoomFragment.updateHostVolume(isCloseVolume);
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Guards against a position past the end of items, for example a click that arrives just
        // after the list was cleared.
        if (position < items.size())
            liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(items.get(position).getId());
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each case checks the context type before casting, so inside a plain Context the follow,
        // zone-choice and notice taps do nothing.
        switch (v.getId()) {
            case R.id.button_fav:
                if (getContext() instanceof BaseRoomActivity) {
                    ((BaseRoomActivity) getContext()).doFav();
                }
                break;
            case R.id.imageButton_close:
                // The anchor closes at once. A viewer gets a confirmation dialog unless the
                // application flag says the room must close, in which case the viewer closes at
                // once too.
                if (RoomController.getInstance().isAnchor()) {
                    liveRoomPresenter.onClose();
                } else {
                    if (!MyApplication.getInstance().isNeedCloseRoom()) {
                        RoomCloseDialog closeDialog = new RoomCloseDialog(getContext());
                        closeDialog.show();
                    }else{
                        liveRoomPresenter.onClose();
                    }
                }
                break;
            case R.id.imageView_header:
            case R.id.imageView_header_bg:
                RoomStateInfo room_info = getRoomStateInfo();
                if (room_info != null) {
                    liveRoomPresenter.getWidgetsHelper().showSeatUserPopWindow(room_info.getId(), null,-1);
                }
                break;
            case R.id.imageview_room_zone:
                // An anchor whose room has no zone name gets the join dialog, and its callback
                // updates the label only when a non-empty name comes back. Everyone else gets the
                // choice dialog, kept in a field so hideDialog can dismiss it.
                if (RoomController.getInstance().isAnchor() && (null == getRoomStateInfo().getZone_info() || TextUtils.isEmpty(getRoomStateInfo().getZone_info().getZone_name()))) {
                    RoomZoneJoinDialog dialog = new RoomZoneJoinDialog(getContext(), true);
                    dialog.setOnZoneDialogClickListener(new RoomZoneJoinDialog.ZoneDialogClick() {
                        @Override
                        public void onZoneClick(String name) {
                            if (!TextUtils.isEmpty(name)) {
                                mRoomZone.setText(name);
                            }
                        }
                    });
                    dialog.show();
                } else {
                    if (getContext() instanceof AppCompatActivity) {
                        mRoomZoneChoiceDialog = new RoomZoneChoiceDialog();
                        mRoomZoneChoiceDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomZoneChoiceDialog");
                    }
                }
                break;
            case R.id.room_notice://设置房间公告
                // The anchor gets VoiceRoomAnchorNoticeDialogFragment and everyone else gets
                // VoiceRoomNoticeDialogFragment, both shown through the activity's support
                // fragment manager.
                if(getContext() instanceof AppCompatActivity){
                    if(RoomController.getInstance().isAnchor()){
                        VoiceRoomAnchorNoticeDialogFragment noticeDialogFragment = new VoiceRoomAnchorNoticeDialogFragment();
                        noticeDialogFragment.show(((AppCompatActivity)getContext()).getSupportFragmentManager(),"VoiceRoomAnchorNoticeDialogFragment");
                    }
                    else{
                        VoiceRoomNoticeDialogFragment noticeDialogFragment = new VoiceRoomNoticeDialogFragment();
                        noticeDialogFragment.show(((AppCompatActivity)getContext()).getSupportFragmentManager(),"VoiceRoomNoticeDialogFragment");
                    }
                }
                break;
        }
    }

    /**
     * The anchor check runs last, so it overrides whatever the fav flag chose.
     */
    public void setFav() {
        if (getRoomStateInfo() != null) {
            if (getRoomStateInfo().is_fav()) {
                do_Fav_bt.setVisibility(View.GONE);
            } else {
                do_Fav_bt.setVisibility(View.VISIBLE);
            }
        }
        if (RoomController.getInstance().isAnchor()) {
            do_Fav_bt.setVisibility(View.GONE);
        }
    }

    public void hideDialog() {
        // Dismisses only a dialog that is both attached and visible; a dialog never shown, or
        // already closed, is left alone.
        if (mRoomZoneChoiceDialog != null && mRoomZoneChoiceDialog.isAdded() && mRoomZoneChoiceDialog.isVisible()) {
            mRoomZoneChoiceDialog.dismiss();
        }
    }

    /**
     * Returns the header avatar's on-screen position as {x, y} in pixels.
     */
    public int[] getlocation() {
        int[] location = new int[2];
        header_img_civ.getLocationOnScreen(location);
        return location;
    }

    /**
     * Tries the measured width, then measures again, then falls back to 36 dp converted to pixels,
     * so callers never get 0.
     */
    public int getSeatViewMeasure() {
        if (header_img_civ.getMeasuredWidth() != 0) {
            return header_img_civ.getMeasuredWidth();
        } else {
            measureView();
            if (header_img_civ.getMeasuredWidth() != 0) {
                return header_img_civ.getMeasuredWidth();
            } else {
                return OtherUtils.dpToPx(36);
            }
        }
    }

    private void measureView() {
        // A MeasureSpec of 0 is UNSPECIFIED with size 0 for both axes, so the view reports its
        // natural size with no parent limit.
        header_img_civ.measure(0, 0);
    }

    public void updateAnchorLevel() {
        // Clamps the level to the last icon; for example, with 10 icons a level of 15 uses index
        // 9.
        header_img_level.setImageResource(ImageRes.imageLiveLevelRes[Math.min(getRoomStateInfo().getLive_level(), ImageRes.imageLiveLevelRes.length - 1)]);
    }

    /**
     * Stores the new PK level in room state before swapping the icon, so later reads of room state
     * agree with the screen.
     */
    public void updateAnchorPkLevel(int level) {
        if (getRoomStateInfo() != null) getRoomStateInfo().setPk_level(level);
        mPkLevel.setImageResource(ImageRes.getPkLevel(level));
    }

    /**
     * @param id 用户id
     * @description 是否设置屏蔽用户
     */
    private boolean isCloseUserVolume(long id) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            return baseRoomHelper.isCloseUserVolume(id);
        } else {
            return false;
        }
    }

    /**
     * Fills the header only when room state exists, then applies the role rules: the anchor loses
     * the follow button and distance. A viewer who does not follow yet, and whose user record has
     * room_show_fav "1", gets a one-minute delayed follow prompt.
     */
    private void setRoomInfo() {
        if (getRoomStateInfo() != null) {
            nick_name_tv.setText(getRoomStateInfo().getNickname() + " ");
            mDistance.setVisibility(TextUtils.isEmpty(getRoomStateInfo().getDistance_text()) ? View.GONE : View.VISIBLE);
            mDistance.setText(String.format(getContext().getResources().getString(R.string.room_distance), getRoomStateInfo().getDistance_text()));
            iv_id_host.setText(String.format(getResources().getString(R.string.room_id_label), getRoomStateInfo().getId()));
            OtherUtils.glideLoadCircleImage(getRoomStateInfo().getAvatar(), header_img_civ, getContext());
            header_img_level.setImageResource(ImageRes.imageLiveLevelRes[Math.min(getRoomStateInfo().getLive_level(), ImageRes.imageLiveLevelRes.length - 1)]);
            mHostAvatar.setImageURI(OtherUtils.getFileUrl(getRoomStateInfo().getAvatar()));
            mPkLevel.setImageResource(ImageRes.getPkLevel(getRoomStateInfo().getPk_level()));
            // The zone label shows the room's zone name, or else a join prompt for the anchor or a
            // choice prompt for viewers.
            if (null != getRoomStateInfo().getZone_info() && !TextUtils.isEmpty(getRoomStateInfo().getZone_info().getZone_name())) {
                mRoomZone.setText(getRoomStateInfo().getZone_info().getZone_name());
            } else if (RoomController.getInstance().isAnchor()) {
                mRoomZone.setText(getContext().getResources().getString(R.string.zone_join));
            } else {
                mRoomZone.setText(getContext().getResources().getString(R.string.zone_choice));
            }
            setNotice();
        }

        if (RoomController.getInstance().isAnchor()) {
            do_Fav_bt.setVisibility(View.GONE);
            mDistance.setVisibility(View.GONE);
        } else {
            if (getRoomStateInfo() != null) {
                if (getRoomStateInfo().is_fav()) {
                    do_Fav_bt.setVisibility(View.GONE);
                } else {
                    do_Fav_bt.setVisibility(View.VISIBLE);
                    RoomStateInfoUser user = getRoomStateInfo().getUser();
                    if (user != null && "1".equals(user.getRoom_show_fav())) {
                        // Sent with a 60,000 ms delay; MyHandler checks is_fav again when it
                        // fires, so following within that minute cancels the prompt.
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_SHOW_RECOMMOND_FAV, 60000);
                    }
                }
            }
        }
    }

    /**
     * Applies an update only when it is for this room (compared as strings) and carries a
     * non-empty zone name; other fields in the update are ignored here.
     */
    public void updateRoomInfo(RoomUpdate roomUpdate) {
        if (roomUpdate != null && roomUpdate.getData() != null && String.valueOf(getRoomId()).equals(roomUpdate.getRoom_id())) {
            if (roomUpdate.getData().getZone_info() != null && !TextUtils.isEmpty(roomUpdate.getData().getZone_info().getZone_name())) {
                getRoomStateInfo().setZone_info(roomUpdate.getData().getZone_info());
                mRoomZone.setText(roomUpdate.getData().getZone_info().getZone_name());
            }
        }
    }

    public void updateUserInfo(){
        RoomStateInfo info = getRoomStateInfo();
        if(info == null) return;//空的情况
        refreshFavInfo(info.is_fav());
    }

    /**
     * The notice is trimmed, so text of only spaces counts as empty. The anchor always sees the
     * notice view, showing a prompt when there is no notice; viewers see it only when there is
     * text.
     */
    public void setNotice(){
        if(mNotice == null) return ;
        String room_notice = getRoomStateInfo().getRoom_notice().trim();
        if(RoomController.getInstance().isAnchor()){
            mNotice.setVisibility(View.VISIBLE);
            if(room_notice.isEmpty())
                mNotice.setText(getContext().getResources().getString(R.string.room_notic_set));
            else
                mNotice.setText(room_notice);
        }
        else {
            if(room_notice.isEmpty())
                mNotice.setVisibility(View.GONE);
            else{
                mNotice.setVisibility(View.VISIBLE);
                mNotice.setText(room_notice);
            }
        }

    }

    /**
     * Shows the host animation layer and hides it again from the view's finish callback.
     */
    public void setMotion(String type,String roomId, String data){
        mHostAnimationLayout.setVisibility(View.VISIBLE);
        if(mHostAvatarAnima != null)
            mHostAvatarAnima.setMotion(type,roomId,data,new VoiceRoomMotionView.OnAnimationFinishListener() {
                @Override
                public void onFinish() {
                    mHostAnimationLayout.setVisibility(View.GONE);
                }
            });
    }

    private long getRoomId() {
        // Parses the room manager's string id into a long for URLs and id comparisons.
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private String getAllOnlineUser() {
        return String.valueOf(getRoomStateInfo() != null && getRoomStateInfo().getView_count() != null ? Integer.parseInt(getRoomStateInfo().getView_count()) : 0);
    }

    private RoomStateInfo getRoomStateInfo() {
        // Every read goes through the singleton and nothing is cached, so each call sees the
        // latest room state, including values written by other code.
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearData();
    }

    /**
     * Runs the two deferred actions: swapping in a pushed member list, and the delayed follow
     * prompt.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_REFRESH_USER_LIST:
                    // Skipped while a page fetch is in flight, so the fetch's rows are not wiped.
                    // Otherwise the list is replaced whole, minus the host entry, and page goes
                    // back to 1 so the next scroll to the end asks for page 2.
                    if (!isLoading) {
                        adapter.clear();
                        if (msg.getData() != null && msg.getData().get("data") != null) {
                            ChatRoomMemberList members_info = (ChatRoomMemberList) msg.getData().getSerializable("data");
                            if (members_info != null && members_info.getData() != null && members_info.getData().size() > 0) {
                                if (members_info.getData().get(0).getId() == getRoomId()) {
                                    members_info.getData().remove(0);
                                }
                                adapter.addAll(members_info.getData());
                                listView.setVisibility(members_info.getData().size() > 0 ? VISIBLE : GONE);
                            }
                        }
                        page = 1;
                    }
                    break;
                case MESSAGE_WHAT_SHOW_RECOMMOND_FAV:
                    RoomStateInfo roomStateInfo = getRoomStateInfo();
                    if (roomStateInfo != null && !roomStateInfo.is_fav()) {
                        // Taps the header for the user, which opens the host's seat popup where
                        // following is offered.
                        header_img_civ.performClick();
                    }
                    break;
            }
        }
    }

    /**
     * Message codes for the pushed list refresh and the delayed follow prompt; they are only
     * compared with each other, so any two distinct values work.
     */
    private static final int MESSAGE_WHAT_REFRESH_USER_LIST = 1000;
    private static final int MESSAGE_WHAT_SHOW_RECOMMOND_FAV = 1001;
}
