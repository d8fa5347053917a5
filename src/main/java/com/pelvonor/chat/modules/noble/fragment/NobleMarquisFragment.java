/*
 * Displays the noble tier fetched with level=5 as an icon above a three-column grid of intro
 * entries, and shares the fetched data with whichever screen hosts it. initView prepares the views
 * and adapter, marks the fragment prepared and calls lazyLoad; lazyLoad issues the request only
 * when the inherited isVisible flag is also true. The Volley listener parses the reply into Noble
 * and passes its noble_level_data to setData, which fills the views and notifies the host.
 */
package com.pelvonor.chat.modules.noble.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Noble;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.noble.adapter.NobleAdapter;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class NobleMarquisFragment extends BaseLazyFragment {
    private SimpleDraweeView mIcon;
    private RecyclerView mRecycleview;
    private NobleAdapter mAdapter;
    /**
     * Guards lazyLoad: it becomes true only after mIcon and mAdapter are assigned, so no reply can
     * reach setData while they are still null.
     */
    private boolean isPrepared;

    @Override
    protected void lazyLoad() {
        if (isVisible && isPrepared) {
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_duke_noble, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mIcon = (SimpleDraweeView) rootView.findViewById(R.id.noble_image);
        mRecycleview = (RecyclerView) rootView.findViewById(R.id.noble_recycleview);
        mAdapter = new NobleAdapter(getActivity());
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecycleview.getItemAnimator();
        // Without this, updating an item would run a cross-fade; the cast relies on the default
        // animator being a SimpleItemAnimator.
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        mRecycleview.setHasFixedSize(true);
        mRecycleview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecycleview.setAdapter(mAdapter);
        isPrepared = true;
        // Covers the case where the fragment became visible before its views were ready, so the
        // first load is not skipped.
        lazyLoad();
    }

    public void initData() {
        // Inside a room with a non-null id such as 7, the argument is
        // noble_level_data&level=5&created_in=room&created_in_id=7; outside a room, or with no
        // manager or id, it is noble_level_data&level=5.
        String url = ApiUtils.getApiUserInfo(RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().getRoomId() != null ? "noble_level_data" + "&level=5" + "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId() : "noble_level_data" + "&level=5");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A true result from showErrorCode skips parsing entirely; exceptions from
                    // parsing or setData are printed and the views stay unchanged.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        Noble result = JSON.parseObject(response.toString(), Noble.class);
                        if (result != null) {
                            setData(result.getNoble_level_data());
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
        // Volley waits 5000 ms on the first attempt and retries up to 3 times with the default
        // backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Returns early for null. Sets the icon, appends intro items, then passes the data to
     * NobleActivity, or to a NobleFragmentDialog parent when the activity is a BaseRoomActivity.
     */
    private void setData(Noble.NobleLevelDataBean data) {
        if (data == null)
            return;
        mIcon.setImageURI(OtherUtils.getFileUrl(data.getIcon()));
        mAdapter.addAll(data.getIntro_list());
        if (getActivity() instanceof NobleActivity) {
            ((NobleActivity) getActivity()).updateData(data);
        } else if (getActivity() instanceof BaseRoomActivity && getParentFragment() instanceof NobleFragmentDialog) {
            ((NobleFragmentDialog) getParentFragment()).updateData(data);
        }
    }
}
