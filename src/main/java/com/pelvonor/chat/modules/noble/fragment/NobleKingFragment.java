/*
 * Loads and shows the level 7 (King) rank page: an icon plus a three-column grid of intro items.
 * The same level data is then forwarded to the host that shows the bottom bar. Loading is lazy and
 * starts only when the views are built and the page is visible, so whichever of the two happens
 * last triggers initData. The response goes through setData to the adapter, then to NobleActivity,
 * or to the parent NobleFragmentDialog when it is hosted in a room activity.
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

public class NobleKingFragment extends BaseLazyFragment {

    private SimpleDraweeView mIcon;
    private RecyclerView mRecycleview;
    private NobleAdapter mAdapter;
    /**
     * Set once initView has built the views; lazyLoad won't load before that.
     */
    private boolean isPrepared;

    @Override
    protected void lazyLoad() {
        // Both flags are needed, because the inherited isVisible flag alone could be true before
        // the views exist.
        if (!this.isVisible || !this.isPrepared) {
            return;
        }
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_king_noble, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mIcon = (SimpleDraweeView) rootView.findViewById(R.id.noble_image);
        mRecycleview = (RecyclerView) rootView.findViewById(R.id.noble_recycleview);
        mAdapter = new NobleAdapter(getActivity());
        // Change animations are turned off so updated grid items are redrawn in place.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecycleview.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mRecycleview.setHasFixedSize(true);
        mRecycleview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecycleview.setAdapter(mAdapter);
        isPrepared = true;
        // Called here so that a page which became visible before its views existed still loads
        // once they do.
        lazyLoad();
    }

    public void initData() {
        String room_params = "";
        // Adds the room id when the user is in a room with a known id; otherwise only the level is
        // sent.
        if (RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().getRoomId() != null) {
            room_params = "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId();
        }
        // Level is fixed at 7 for this page, matching the seventh tab in NobleFragmentDialog.
        String url = ApiUtils.getApiUserInfo("noble_level_data&level=7" + room_params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    //报错退出
                    if (MySingleton.showErrorCode(getActivity(), response)) return;
                    Noble data = JSON.parseObject(response.toString(), Noble.class);
                    if (data != null) {
                        setData(data.getNoble_level_data());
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setData(Noble.NobleLevelDataBean data) {
        if (data == null) return;
        mIcon.setImageURI(OtherUtils.getFileUrl(data.getIcon()));
        mAdapter.addAll(data.getIntro_list());

        // Forwards the data to whatever shows the action bar: the standalone NobleActivity, or the
        // enclosing NobleFragmentDialog when it runs inside a room activity. In any other host
        // only this page is updated.
        if (getActivity() instanceof NobleActivity) {
            ((NobleActivity) getActivity()).updateData(data);
        } else if (getActivity() instanceof BaseRoomActivity && getParentFragment() instanceof NobleFragmentDialog) {
            ((NobleFragmentDialog) getParentFragment()).updateData(data);
        }
    }
}
