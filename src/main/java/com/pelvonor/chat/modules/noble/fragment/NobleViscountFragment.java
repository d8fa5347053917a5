/*
 * Presents the noble tier requested with level=3 as an icon and a three-column grid of intro
 * items, and passes the fetched data on to the host screen. Two flags gate loading: isVisible,
 * inherited from BaseLazyFragment, and isPrepared, set here once initView has wired the
 * RecyclerView and adapter. lazyLoad then calls initData, whose Volley listener parses the reply
 * into Noble and hands its noble_level_data to setData for display and forwarding.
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

public class NobleViscountFragment extends BaseLazyFragment {
    private SimpleDraweeView mIcon;
    private RecyclerView mRecycleview;
    private NobleAdapter mAdapter;
    /**
     * Set as the last step of initView; lazyLoad checks it so that setData never runs against
     * unassigned mIcon or mAdapter.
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
        rootView = createView(R.layout.fragment_viscount_noble, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mIcon = (SimpleDraweeView) rootView.findViewById(R.id.noble_image);
        mRecycleview = (RecyclerView) rootView.findViewById(R.id.noble_recycleview);
        mAdapter = new NobleAdapter(getActivity());
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecycleview.getItemAnimator();
        // Change animations are turned off so updated items are redrawn without a cross-fade; the
        // cast expects a SimpleItemAnimator.
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        mRecycleview.setHasFixedSize(true);
        mRecycleview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecycleview.setAdapter(mAdapter);
        isPrepared = true;
        // Tries the load immediately in case the fragment is already visible when its views finish
        // setting up.
        lazyLoad();
    }


    public void initData() {
        // When in a room that has a manager and a non-null id such as 15, the argument is
        // noble_level_data&level=3&created_in=room&created_in_id=15; in every other case it is
        // noble_level_data&level=3.
        String url = ApiUtils.getApiUserInfo(RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().getRoomId() != null ? "noble_level_data" + "&level=3" + "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId() : "noble_level_data" + "&level=3");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // showErrorCode returning true stops processing here; any exception from
                    // parsing or setData is caught and printed, so a malformed reply leaves the
                    // views untouched.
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
        // First attempt times out after 5000 ms; up to 3 retries follow, each with the timeout
        // scaled by the default backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Does nothing for null. Loads the icon, appends the intro list, and forwards the data to
     * NobleActivity, or to a NobleFragmentDialog parent when hosted in a BaseRoomActivity.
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
