/*
 * Shows a full-width gift picker dialog anchored to the bottom of a chat room, with a gift
 * recipient and a tab to open. onCreate sets the style and requests the room's gift, box, airdrop
 * and egg lists. onCreateView inflates and measures the GiftPickerView, registers it with
 * RoomGiftsManager and selects the chosen tab. The response replaces the four public lists and
 * pushes each non-empty list into its child fragment, but only if that fragment is added and
 * visible. Callers set the recipient and tab before show(); showing a dialog that is already added
 * refreshes the coins and recipient instead.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.session.gift.Airdrop.AirdropFragment;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.session.gift.box.BoxFragment;
import com.pelvonor.chat.modules.session.gift.egg.EggFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftPickerDialogFragment extends DialogFragment {

    /**
     * Tab codes read only by giftShow; a value outside 1 to 5 leaves every tab unselected by this
     * class.
     */
    public static final int SHOW_Gift_Picker_GIFT = 1;//默认显示礼物
    public static final int SHOW_Gift_Picker_BAG = 2;//显示礼物列表中的背包
    public static final int SHOW_Gift_Picker_BOX = 3;//显示礼物列表中的盲盒
    public static final int SHOW_GIF_PICKER_ENTITY = 4;//显示礼物列表中的空投
    public static final int SHOW_Gift_Picker_EGG = 5;//显示礼物列表中的扭蛋

    /**
     * A uid of 0 means no recipient is set; show() ignores a 0 uid, and onDestroyView resets it to
     * 0 outside voice rooms.
     */
    private long uid;//接收礼物用户ID
    private String nick_name;//接收礼物用户昵称
    private String avator;//接收礼物用户头像

    private GiftPickerView giftPickerView;

    /**
     * Read only in giftShow, which runs from onCreateView, so showGiftBag must be called before
     * the view is created to take effect.
     */
    private int showGift = SHOW_Gift_Picker_GIFT;

    private ARoomPresenter roomPresenter;
    /**
     * Stays -1 until onCreateView measures the view, so getDialogHeight returns -1 before that.
     */
    private int mHeight = -1;

    /**
     * The response replaces these lists rather than filling them, so a reference taken earlier
     * keeps the old list; the null checks in onResponse allow the parsed values to be null.
     */
    public List<GiftList.GiftItem> giftItemList = new ArrayList<>();
    public List<GiftList.BoxListBean> boxItemList = new ArrayList<>();
    public List<GiftList.AirdropBean> airdropItemList = new ArrayList<>();
    public List<GiftList.EggBean> eggItemList = new ArrayList<>();

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style has to be in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.gift_dialog_fragment);
        // The request can finish before or after onCreateView; if no matching fragment is visible
        // yet, the lists just wait in the fields behind the getters.
        initGiftData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        giftPickerView = (GiftPickerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_gift_popwindow, null);
        giftPickerView.setRoomPresenter(roomPresenter, GiftPickerDialogFragment.this);
        // Both specs are 0, which is MeasureSpec.UNSPECIFIED, so the height is the view's natural
        // height with no parent limit.
        giftPickerView.measure(0, 0);
        mHeight = giftPickerView.getMeasuredHeight();
        giftShow();
        return giftPickerView;
    }

    public void onStart() {
        // Set before super.onStart, which shows the dialog, so the window opens at full screen
        // width.
        getDialog().getWindow().getAttributes().width = getResources().getDisplayMetrics().widthPixels;//设置宽度
        getDialog().getWindow().setGravity(Gravity.BOTTOM);//设置重力
        super.onStart();
    }

    private void giftShow() {
        // Registered before the null check, so the manager always holds the view that was just
        // inflated.
        RoomGiftsManager.getInstance().setGiftPickerView(giftPickerView);
        if (giftPickerView != null) {
            giftPickerView.show(uid, nick_name, avator);
            if (showGift == SHOW_Gift_Picker_GIFT) {
                giftPickerView.selectStore();
            } else if (showGift == SHOW_Gift_Picker_BAG) {
                giftPickerView.selectBag();
            } else if (showGift == SHOW_Gift_Picker_BOX) {
                giftPickerView.selectBox();
            } else if (showGift == SHOW_GIF_PICKER_ENTITY) {
                giftPickerView.selectEntity();
            } else if (showGift == SHOW_Gift_Picker_EGG) {
                giftPickerView.selectEgg();
            }
        }
    }

    public void init() {
        // Clears the recipient to uid 0 with empty name and avatar.
        setData(0, "", "");
    }

    /**
     * Example: show(fm, tag, 0, "x", "y") keeps the earlier recipient, while show(fm, tag, 42,
     * "a", "b") replaces it. If the dialog is already added, the passed arguments go straight to
     * updateUserInfo, even when uid is 0.
     */
    public void show(FragmentManager manager, String tag, long uid, String nick_name, String avator) {
        if (uid != 0) {
            this.uid = uid;
            this.nick_name = nick_name;
            this.avator = avator;
        }
        // On the first show, onCreateView has not run yet, so this may register null; giftShow
        // registers the real view later.
        if (RoomGiftsManager.getInstance().getGiftPickerView() == null) {
            RoomGiftsManager.getInstance().setGiftPickerView(giftPickerView);
        }
        if (!isAdded()) {
            show(manager, tag);
        } else if (getDialog() != null) {
            // Only this re-show path fetches the coin balance again; a first show relies on
            // whatever the view displays.
            initCoins();
            getDialog().show();
            if (giftPickerView != null) {
                giftPickerView.updateUserInfo(uid, nick_name, avator);
                giftPickerView.hideSendUserPopwin();
                giftPickerView.hideSendAllMic();
            }
        }
    }

    public void setRestPKUserList() {
        if (giftPickerView != null) {
           giftPickerView.setRestPKUserList();
        }
    }

    public void setData(long uid, String nick_name, String avator) {
        this.uid = uid;
        this.nick_name = nick_name;
        this.avator = avator;
    }

    public void showGiftBag(int showGift) {
        this.showGift = showGift;
    }

    public void updateMycoins(long coins, long gbalance) {
        if (giftPickerView != null && giftPickerView.getContext() != null) {
            giftPickerView.updateMycoins(coins, gbalance);
        }
    }

    public int getDialogHeight() {
        return mHeight;
    }

    public void hideGiftDialog() {
        if (getDialog() != null) {
            // hide keeps the fragment added, so the next show() takes the re-show branch;
            // Dialog.hide sets the decor view to GONE, which is what isDialoghide checks.
            getDialog().hide();
        }
    }

    public List<GiftList.GiftItem> getGiftItemList() {
        return giftItemList;
    }

    public List<GiftList.BoxListBean> getBoxItemList() {
        return boxItemList;
    }

    public List<GiftList.AirdropBean> getAirdropItemList() {
        return airdropItemList;
    }

    public List<GiftList.EggBean> getEggItemList() {
        return eggItemList;
    }


    public GiftPickerView getGiftPickerView() {
        return giftPickerView;
    }

    public void onPause() {
        super.onPause();
        // Dismissing on pause removes the fragment, so the next show() adds it again and rebuilds
        // the view.
        dismiss();
    }

    public boolean isDialoghide() {
        if (getDialog() != null && getDialog().getWindow() != null && getDialog().getWindow().getDecorView() != null && getDialog().getWindow().getDecorView().getVisibility() == View.GONE) {
            return true;
        }
        return false;
    }


    private void initGiftData() {
        // Skips the request when gifts are already loaded, for example when this instance is added
        // again after a dismiss and onCreate runs again.
        if (giftItemList != null && !giftItemList.isEmpty()) {
            return;
        }
        // Joins the gift request code and three list names with '|', then adds the room origin and
        // room id. getRoomManager() is used without a null check, so this needs an active room.
        String url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE+"|egg_list|airdrop_list|box_list"+"&created_in="+ CreateInType.ROOM.getValue()+"&created_in_id="+ RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If parsing throws, the catch leaves all four lists unchanged; an exception
                    // further down leaves the lists assigned but some fragments not yet refreshed.
                    GiftList giftList = JSON.parseObject(response.toString(),GiftList.class);
                    giftItemList = giftList.getGift_list();
                    boxItemList = giftList.getBox_list();
                    airdropItemList = giftList.getAirdrop_list();
                    eggItemList = giftList.getEgg_list();
                    if (giftItemList != null && giftItemList.size()>0) {
                        if (giftPickerView != null) {
                            GiftFragment giftFragment = giftPickerView.getGiftFragment();
                            if (giftFragment != null && giftFragment.isAdded() && giftFragment.isVisible()) {
                                giftFragment.showGiftGridView(giftItemList);
                            }
                        }
                    }

                    if (boxItemList != null && boxItemList.size()>0) {
                        if (giftPickerView != null) {
                            BoxFragment boxFragment = giftPickerView.getBoxFragment();
                            if (boxFragment != null && boxFragment.isAdded() && boxFragment.isVisible()) {
                                boxFragment.showGiftGridView(boxItemList);
                            }
                        }
                    }
                    if (airdropItemList != null && airdropItemList.size()>0) {
                        if (giftPickerView != null) {
                            AirdropFragment airdropFragment = giftPickerView.getEntityFragment();
                            if (airdropFragment != null && airdropFragment.isAdded() && airdropFragment.isVisible()) {
                                airdropFragment.showGiftGridView(airdropItemList);
                            }
                        }
                    }
                    if (eggItemList != null && eggItemList.size()>0) {
                        if (giftPickerView != null) {
                            EggFragment eggFragment = giftPickerView.getEggFragment();
                            if (eggFragment != null && eggFragment.isAdded() && eggFragment.isVisible()) {
                                eggFragment.showGiftGridView(eggItemList);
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

            }
        });
        // 5000 ms timeout, 3 retries and a backoff multiplier of 1.0, so up to 4 attempts of 5, 10,
        // 20 and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);

    }


    private void initCoins() {
        // The coins request makes one 5 s attempt with no retries.
        String url = ApiUtils.getApiUserInfo("coins");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without "coins" changes nothing; otherwise the cached user's
                    // balance is updated before the view.
                    if (response.has("coins")) {
                        long coins = response.getLong("coins");
                        UserHelper.getInstance().getUser().setCoins(coins);
                        if (giftPickerView != null) {
                            giftPickerView.updateMyCoinsByShow(coins);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            // In voice rooms the recipient survives the view being destroyed, so reopening keeps
            // the same user selected; in other rooms only uid is cleared, while nick_name and
            // avator keep their values.
            if (!"voice".equalsIgnoreCase(roomManager.getRoomType())) {
                uid = 0;
            }
        }
    }
}
