/*
 * A fragment shown when a live room ends, optionally overlaid with a full-screen popup about the
 * host. Room state, a showDialog flag and recommended live items come from the arguments. The
 * popup shows the host's avatar, nickname and VIP badge, plus either a follow button or a large
 * back-to-hall button. It also shows up to two recommended room covers. Following sends a request
 * using the room id from RoomController; on success it marks RoomManager's state as followed,
 * refreshes the room user list and closes the popup.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.EndLiveEntity;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FinishFragment extends BaseFragment {

    private View rootView;
    /**
     * Only the first two entries are ever used, as recommendation covers.
     */
    private ArrayList<EndLiveEntity.LiveItem> liveItems;
    private PopupWindow popupWindow = null;
    private SimpleDraweeView imageView_avatar;
    private TextView textView_nickname;
    private TextView textView_fav;
    private TextView textView_fav_tips;
    private TextView textView_back_hall_big;

    private RelativeLayout linear_recommend;
    private RelativeLayout relative_first;
    private RelativeLayout relative_second;

    private ImageView imageView_avatar_first;
    private ImageView imageView_avatar_second;
    private ImageView iv_vip_level;
    private RoomStateInfo roomStateInfo;
    private LayoutInflater layoutInflater;
    /**
     * Comes from the arguments. When false, or when no room state was passed, no popup is shown at
     * all.
     */
    private boolean showDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chat_room_no_online, container, false);
        layoutInflater = inflater;
        // Without arguments every field here stays null or false, so showFinishDialog returns at
        // once.
        if (getArguments() != null) {
            roomStateInfo = (RoomStateInfo) getArguments().getSerializable("room_state");
            showDialog = getArguments().getBoolean("showDialog");
            liveItems = (ArrayList<EndLiveEntity.LiveItem>) getArguments().getSerializable("liveItems");
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The popup is shown only once the activity exists, because it is anchored to the activity
        // window's decor view.
        showFinishDialog();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed whenever it exists. The reference is
        // cleared in every case.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    private void doFav(){

        try{
            // getRoomId returns an empty string when there is no RoomManager, so this check also
            // covers having no room at all.
            if (getRoomId() == null || getRoomId().isEmpty()) {
                return;
            }

            // The current room id is sent as the user to follow, so following the host relies on
            // the room id matching the host's user id.
            String url = ApiUtils.getApiUserFavCreate("&fuid=" + getRoomId());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (!MySingleton.showErrorCode(getContext(), response)) {
                            ToastUtils.getInstance().showToast(getContext(),"已关注");

                            // The reply can arrive after the screen is closing, so the UI is
                            // touched only while the activity is still alive.
                            if (getActivity() != null && !getActivity().isFinishing()){
                                // This local shadows the field: it updates the RoomManager's
                                // shared state, not the copy read from the arguments.
                                RoomStateInfo roomStateInfo = getRoomStateInfo();
                                if (roomStateInfo != null){
                                    roomStateInfo.setIs_fav(true);
                                    refreshFavInfo(true);
                                }
                                // A successful follow closes the popup, leaving the plain
                                // finished-room layout behind.
                                popupWindow.dismiss();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ToastUtils.getInstance().showToast(getContext(), "关注失败");
                    }
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showFinishDialog() {
        if (roomStateInfo == null || !showDialog){
            return;
        }

        // The popup and its view references are built once. Later calls reuse them and only
        // refresh visibility, images and text.
        if (popupWindow == null) {
            View view = layoutInflater.inflate(R.layout.chat_room_finish_dialog, null);
            imageView_avatar = (SimpleDraweeView) view.findViewById(R.id.imageView_avatar);
            textView_nickname = (TextView) view.findViewById(R.id.textView_nickname);
            textView_fav = (TextView) view.findViewById(R.id.textView_fav);
            textView_fav_tips = (TextView) view.findViewById(R.id.textView_fav_tips);
            textView_back_hall_big = (TextView) view.findViewById(R.id.textView_back_hall_big);
            linear_recommend = (RelativeLayout) view.findViewById(R.id.linear_recommend);
            relative_first = (RelativeLayout) view.findViewById(R.id.relative_first);
            relative_second = (RelativeLayout) view.findViewById(R.id.relative_second);
            imageView_avatar_first = (ImageView) view.findViewById(R.id.imageView_avatar_first);
            imageView_avatar_second = (ImageView) view.findViewById(R.id.imageView_avatar_second);
            iv_vip_level = (ImageView) view.findViewById(R.id.iv_vip_level);

            view.findViewById(R.id.imageButton_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getActivity().isFinishing()){
                        popupWindow.dismiss();
                    }

                }
            });
            // Tapping anywhere on the popup's root view also closes it, not just the close button.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getActivity().isFinishing()){
                        popupWindow.dismiss();
                    }

                }
            });
            // MATCH_PARENT in both directions makes the popup cover the whole window.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // 如果已经关注了，则不再显示关注按钮
        if (roomStateInfo.is_fav()){
            textView_fav.setVisibility(View.GONE);
            textView_fav_tips.setVisibility(View.GONE);
            textView_back_hall_big.setVisibility(View.VISIBLE);
        }else {
            // Exactly one action is visible at a time: either the follow button with its tip, or
            // the large back-to-hall button.
            textView_fav.setVisibility(View.VISIBLE);
            textView_fav_tips.setVisibility(View.VISIBLE);
            textView_back_hall_big.setVisibility(View.GONE);
        }

        // For example, one item shows the first cover and hides the second slot. Three items show
        // only the first two. A null or empty list hides the whole recommendation block.
        if (liveItems != null && liveItems.size() > 0) {
            linear_recommend.setVisibility(View.VISIBLE);
            relative_first.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(getContext(), liveItems.get(0).getRoom_cover(), imageView_avatar_first);
            if (liveItems.size() > 1) {
                relative_second.setVisibility(View.VISIBLE);
                OtherUtils.displayImage(getContext(), liveItems.get(1).getRoom_cover(), imageView_avatar_second);
            } else {
                relative_second.setVisibility(View.GONE);
            }
        } else {
            linear_recommend.setVisibility(View.GONE);
        }
        // 关注
        textView_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Listeners are set again on every call, each replacing the previous one, so
                // repeated calls do not stack handlers.
                doFav();

            }
        });
        // 回到大厅
        textView_back_hall_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getActivity().isFinishing()){
                    popupWindow.dismiss();
                }

            }
        });
        imageView_avatar.setImageURI(OtherUtils.getFileUrl(roomStateInfo.getAvatar()));
        textView_nickname.setText(roomStateInfo.getNickname());
        // Level "0" hides the badge, and any other level is mapped to an image by
        // ImageRes.getVipLevel. If the VIP data or its level is null, the badge keeps its layout
        // visibility.
        if (roomStateInfo.getVip_data() != null && roomStateInfo.getVip_data().getLevel() != null) {
            if(!"0".equalsIgnoreCase(roomStateInfo.getVip_data().getLevel())) {
                iv_vip_level.setImageResource(ImageRes.getVipLevel(roomStateInfo.getVip_data().getLevel()));
                iv_vip_level.setVisibility(View.VISIBLE);
            }else {
                iv_vip_level.setVisibility(View.GONE);
            }
        }
        // Shown centred over the activity's decor view, and skipped if the activity is already
        // finishing.
        if (!getActivity().isFinishing()){
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }

    }


    private String getRoomId() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Starts as an empty string, so the caller gets "" rather than null when there is no
        // RoomManager. roomManager.getRoomId can still return null, which doFav also checks.
        String id = "";

        if (roomManager != null) {
            id = roomManager.getRoomId();
        }

        return id;
    }

    private RoomStateInfo getRoomStateInfo() {
        // Returns null when RoomController has no RoomManager. doFav then skips the follow-state
        // update.
        RoomStateInfo roomStateInfo = null;
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomStateInfo = roomManager.getRoomStateInfo();
        }

        return roomStateInfo;
    }

    /**
     * 刷新房间用户列表中的关注状态
     */
    private void refreshFavInfo(boolean isFav) {

        // Walks from RoomController down to the RoomUserList and stops silently at the first null
        // link. The follow state is then left unrefreshed, without any error.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
            if (liveRoomPresenter != null) {
                WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    RoomUserList roomUserList = widgetsHelper.getRoomUserList();
                    if (roomUserList != null) {
                        roomUserList.refreshFavInfo(isFav);
                    }
                }
            }
        }

    }
}
