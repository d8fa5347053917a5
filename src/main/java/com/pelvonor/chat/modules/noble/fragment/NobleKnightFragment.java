/*
 * Shows the noble tier requested with level=1. It fetches that tier's data from the server, fills
 * an icon and a three-column grid of intro items, and hands the same data to its host screen.
 * Loading is gated on the inherited isVisible flag and the local isPrepared flag, so initData runs
 * from lazyLoad only after initView has found the views and built the adapter. The Volley reply is
 * parsed with fastjson into Noble and passed to setData, which needs mIcon and mAdapter to exist
 * already.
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

public class NobleKnightFragment extends BaseLazyFragment implements View.OnClickListener {
    private SimpleDraweeView mIcon;
    private RecyclerView mRecycleview;
    private NobleAdapter mAdapter;
    /**
     * Stays false until the end of initView, so lazyLoad cannot start a request whose reply would
     * reach setData before the views exist.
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
        rootView = createView(R.layout.fragment_knight_noble, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mIcon = (SimpleDraweeView) rootView.findViewById(R.id.noble_image);
        mRecycleview = (RecyclerView) rootView.findViewById(R.id.noble_recycleview);
        mAdapter = new NobleAdapter(getActivity());
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecycleview.getItemAnimator();
        // Disabling change animations stops items from cross-fading when the adapter updates them;
        // the cast assumes the default item animator is a SimpleItemAnimator.
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        mRecycleview.setHasFixedSize(true);
        mRecycleview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecycleview.setAdapter(mAdapter);
        isPrepared = true;
        // The fragment may already be visible once its views are ready, so the load is attempted
        // here rather than waiting for a later lazyLoad call.
        lazyLoad();
    }

    @Override
    public void onClick(View view) {

    }

    public void initData() {
        // With a current room whose id is, for example, 42, the argument is
        // noble_level_data&level=1&created_in=room&created_in_id=42; otherwise it is
        // noble_level_data&level=1. The null checks run left to right, before getRoomId is
        // dereferenced.
        String url = ApiUtils.getApiUserInfo(RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().getRoomId() != null ? "noble_level_data" + "&level=1" + "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId() : "noble_level_data" + "&level=1");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Parsing happens only when showErrorCode returns false; an exception thrown
                    // by parsing or by setData is caught and printed, and the views keep their
                    // previous state.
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
        // 5000 ms initial timeout, up to 3 retries, each scaling the timeout by Volley's default
        // backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Null data is ignored. Otherwise it loads the icon, appends the intro list, and forwards the
     * data to a NobleActivity host, or to a NobleFragmentDialog parent inside a BaseRoomActivity;
     * any other host gets nothing.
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
