/*
 * Bottom-anchored dialog for switching the room's zone. On creation it requests the zone list for
 * the room, sending the room's current zone id when one is known. The result fills a horizontal
 * tab strip (RoomZonChoiceNewAdapter) and a ViewPager holding one RoomZoneChoiceFragment per zone,
 * and both are kept on the shared index mSelectedZone. Swiping a page (onPageSelected) and calling
 * onChoice both update that index and the shown zone name. The join button, visible only to the
 * anchor, saves the zone at mSelectedZone and closes the dialog when the response reports no
 * error.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.ZoneListBean;
import com.pelvonor.chat.model.ZoneListInRoom;
import com.pelvonor.chat.modules.chatroom.adapter.RoomZonChoiceNewAdapter;
import com.pelvonor.chat.modules.chatroom.fragment.RoomZoneChoiceFragment;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用于切换分区
 *
 */
public class RoomZoneChoiceDialog extends DialogFragment implements View.OnClickListener {

    private RecyclerView mRecyclerview;
    private ViewPager mViewPager;
    /**
     * Whole parsed list response; stays null until a list request succeeds, so every reader
     * null-checks it first.
     */
    private ZoneListInRoom mZoneListInRoom;
    private RoomZonChoiceNewAdapter mAapter;
    private TextView mZoneName;
    private TextView mZoneJoin;
    /**
     * Index shared by the tab strip, the pager and joinZone; starts at 0 and is replaced by the
     * server's pos once the list arrives.
     */
    private int mSelectedZone = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);// 设置Dialog的样式
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_zone_choice, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        // Window settings are applied before super.onStart shows the dialog, so it opens already
        // pinned to the bottom at full width.
        Window window = getDialog().getWindow();

        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        super.onStart();
    }

    private void initView(View view) {
        if (view == null) {
            return;
        }

        mViewPager = view.findViewById(R.id.index_viewpager);
        mRecyclerview = view.findViewById(R.id.dialog_recyclerview);
        mZoneName = view.findViewById(R.id.choice_zone);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerview.setLayoutManager(linearLayoutManager);

        // The adapter is built with mSelectedZone while it is still 0, and it receives this
        // dialog.
        mAapter = new RoomZonChoiceNewAdapter(getContext(), this, mSelectedZone);
        ((SimpleItemAnimator) mRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerview.setAdapter(mAapter);
        mRecyclerview.setHasFixedSize(true);
        // Adds 4dp on both sides of each tab, so adjacent tabs end up 8dp apart.
        mRecyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = ScreenUtil.dip2px(4);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(padding, 0, padding, 0);
            }
        });

        SimpleDraweeView imageAnim = view.findViewById(R.id.image_anim);
        // A res URI built from the drawable's resource id lets Fresco load the animated image and
        // autoplay it.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.online))
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(imageAnim.getController())
                .build();
        imageAnim.setController(controller);

        mZoneJoin = view.findViewById(R.id.zone_join);
        mZoneJoin.setOnClickListener(this);
        // Only the anchor sees the join button; other users can browse zones but have no way to
        // trigger joinZone from here.
        mZoneJoin.setVisibility(RoomController.getInstance().isAnchor() ? View.VISIBLE : View.GONE);

        // The request starts last because its callback writes to mZoneName, mAapter and
        // mViewPager, which must already be bound.
        initChoiceRoom();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zone_join:
                // 点击加入分区
                OtherUtils.clickAnimation(mZoneJoin);

                joinZone();
                break;

            default:
                break;
        }
    }

    /**
     * 切换分区接口
     */
    private void initChoiceRoom() {
        RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();

        String api = "zone_list_in_room";
        // With a known zone id, for example "7", the api becomes "zone_list_in_room&zone_id=7";
        // without one the plain list is requested.
        if (roomStateInfo != null && roomStateInfo.getZone_info() != null && !TextUtils.isEmpty(roomStateInfo.getZone_info().getZone_id())) {
            api += "&zone_id=" + roomStateInfo.getZone_info().getZone_id();
        }

        String url = ApiUtils.getApiUserInfo(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Parsing happens only when showErrorCode returns false for this response.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        ZoneListInRoom zoneListInRoom = JSON.parseObject(response.toString(), ZoneListInRoom.class);
                        // Stored before the checks below so that initViewPager, joinZone and
                        // onChoice can read it; each of them does its own null checks.
                        mZoneListInRoom = zoneListInRoom;
                        if (zoneListInRoom != null && zoneListInRoom.getZone_list_in_room() != null) {
                            //设置当前分区名称
                            if (zoneListInRoom.getZone_list_in_room().getZone_info() != null) {
                                mZoneName.setText(zoneListInRoom.getZone_list_in_room().getZone_info().getName());
                            }
                            //recyclerview 设置适配器数据
                            if (zoneListInRoom.getZone_list_in_room().getZone_list() != null && !zoneListInRoom.getZone_list_in_room().getZone_list().isEmpty()) {
                                mAapter.addAll(zoneListInRoom.getZone_list_in_room().getZone_list());
                            }
                        }
                        //创建ViewPager
                        initViewPager();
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
        // 5 second timeout, up to 3 retries, default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    private void initViewPager() {
        if (mZoneListInRoom == null || mZoneListInRoom.getZone_list_in_room() == null || mZoneListInRoom.getZone_list_in_room().getZone_list() == null || mZoneListInRoom.getZone_list_in_room().getZone_list().isEmpty()) {
            return;
        }
        IndexFragmentStatePagerAdapter adapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
        // One page per zone in list order, so a page index equals its tab index; each page
        // receives only the zone's params string under the key "params".
        for (ZoneListBean zoneListBean : mZoneListInRoom.getZone_list_in_room().getZone_list()) {
            RoomZoneChoiceFragment fragment = new RoomZoneChoiceFragment();
            Bundle bundle = new Bundle();
            bundle.putString("params", zoneListBean.getParams());
            fragment.setArguments(bundle);
            fragmentsList.add(fragment);
        }
        if (mZoneListInRoom.getZone_list_in_room().getZone_info() != null && mZoneListInRoom.getZone_list_in_room().getZone_info().getPos() != null) {
            // The server's pos is a string. "2" opens page 2 and highlights tab 2. A non-numeric
            // value throws here, the catch in onResponse swallows it, and the pager is left
            // without an adapter.
            mSelectedZone = Integer.parseInt(mZoneListInRoom.getZone_list_in_room().getZone_info().getPos());
        }
        adapter.setFragments(fragmentsList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(mSelectedZone);
        // The adapter was constructed with 0, so only a non-zero position needs to be pushed to it
        // and scrolled into view.
        if (mSelectedZone != 0) {
            mAapter.setSelectedZone(mSelectedZone);
            mAapter.notifyDataSetChanged();
            mRecyclerview.scrollToPosition(mSelectedZone);
        }
        //下滑布局viewPager选择View监听事件
        mViewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSelectedZone = position;
                mAapter.setSelectedZone(position);
                mAapter.notifyDataSetChanged();
                mRecyclerview.scrollToPosition(position);
                // The size check keeps get() from going out of range if the pager holds more pages
                // than the list has entries.
                if (mZoneListInRoom != null && mZoneListInRoom.getZone_list_in_room() != null && mZoneListInRoom.getZone_list_in_room().getZone_list() != null && mZoneListInRoom.getZone_list_in_room().getZone_list().size() > mSelectedZone) {
                    mZoneName.setText(mZoneListInRoom.getZone_list_in_room().getZone_list().get(mSelectedZone).getName());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 加入当前选中的分区
     */
    public void joinZone() {
        // Nothing is sent before the list has loaded or when mSelectedZone lies past the end of
        // the list.
        if (mZoneListInRoom == null || mZoneListInRoom.getZone_list_in_room() == null || mZoneListInRoom.getZone_list_in_room().getZone_list() == null || mZoneListInRoom.getZone_list_in_room().getZone_list().size() <= mSelectedZone) {
            return;
        }
        // A zone id of 7 produces "&id=7", which getApiSaveZone turns into the save URL.
        String api = "&id=" + mZoneListInRoom.getZone_list_in_room().getZone_list().get(mSelectedZone).getZone_id();
        String url = ApiUtils.getApiSaveZone(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        // The dialog closes only on a response without an error code; failures
                        // keep it open so the user can try again.
                        dismiss();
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Updates the index and name, then moves the pager. When the position differs from the current
     * page, this fires onPageSelected, which repeats the name update and also refreshes and
     * scrolls the tab strip.
     */
    public void onChoice(int postion) {
        this.mSelectedZone = postion;
        if (mZoneListInRoom != null && mZoneListInRoom.getZone_list_in_room() != null && mZoneListInRoom.getZone_list_in_room().getZone_list() != null && mZoneListInRoom.getZone_list_in_room().getZone_list().size() > mSelectedZone) {
            mZoneName.setText(mZoneListInRoom.getZone_list_in_room().getZone_list().get(mSelectedZone).getName());
        }
        // mViewPager is bound in initView, so it is null only if this runs before the view is
        // created.
        if (mViewPager != null)
            mViewPager.setCurrentItem(postion);
    }
}
