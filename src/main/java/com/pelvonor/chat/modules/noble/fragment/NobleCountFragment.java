/*
 * Loads and shows the level=4 entry of the noble data: its icon plus a three-column grid of intro
 * items, fetched only after the fragment is both initialised and visible. initView builds the
 * views, marks isPrepared and calls lazyLoad; lazyLoad passes through to initData when isVisible
 * is also true. The Volley response is parsed with fastjson into Noble, and setData fills the icon
 * and adapter, then hands the same data to the hosting activity or dialog.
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

//伯爵
public class NobleCountFragment extends BaseLazyFragment {
    private SimpleDraweeView mIcon;
    private RecyclerView mRecycleview;
    private NobleAdapter mAdapter;
    /**
     * Becomes true only once initView has found the views, guarding lazyLoad against running too
     * early.
     */
    private boolean isPrepared;

    public NobleCountFragment() {
    }

    @Override
    protected void lazyLoad() {
        if (!isVisible || !isPrepared) {
            return;
        }
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_count_noble, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();

        mIcon = rootView.findViewById(R.id.noble_image);
        mRecycleview = rootView.findViewById(R.id.noble_recycleview);
        mAdapter = new NobleAdapter(getActivity());
        // Assumes the RecyclerView's default animator, a SimpleItemAnimator; change animations are
        // turned off and set to 0 ms so rebinding is not animated.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecycleview.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        mRecycleview.setHasFixedSize(true);
        mRecycleview.setLayoutManager(new GridLayoutManager(getActivity(),3));
        mRecycleview.setAdapter(mAdapter);

        // Setting the flag before calling lazyLoad is required; reversed, the guard would return
        // early and no request would be sent here.
        isPrepared = true;
        lazyLoad();
    }

    public void initData() {
        String url;
        // Short-circuiting && keeps getRoomId off a null manager; with room id 88 the query is
        // noble_level_data&level=4&created_in=room&created_in_id=88, and outside a room only the
        // level is sent.
        if (RoomController.getInstance().isRoomIn()&&RoomController.getInstance().getRoomManager()!=null&&RoomController.getInstance().getRoomManager().getRoomId()!=null){
            url ="noble_level_data&level=4&created_in=room&created_in_id="+RoomController.getInstance().getRoomManager().getRoomId();
        }else {
            url ="noble_level_data&level=4";
        }
        // A null request body makes Volley use GET; the URL is whatever ApiUtils.getApiUserInfo
        // returns.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo(url), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The body is parsed only if showErrorCode returns false; exceptions
                            // from parsing or setData are printed and swallowed, so the screen
                            // keeps its previous state.
                            if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                                Noble base = JSON.parseObject(jsonObject.toString(), Noble.class);
                                if (base != null) {
                                    setData(base.getNoble_level_data());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });

        // Starts with a 5000 ms timeout and allows 3 retries; with Volley's default multiplier of
        // 1 each retry doubles it, so 5000, 10000, 20000, 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setData(Noble.NobleLevelDataBean data) {
        if (data == null) return;

        mIcon.setImageURI(OtherUtils.getFileUrl(data.getIcon()));
        mAdapter.addAll(data.getIntro_list());
        // Exactly one host is updated: a NobleActivity if present, otherwise a NobleFragmentDialog
        // parent within a BaseRoomActivity; other hosts receive nothing.
        if(getActivity() instanceof NobleActivity){
            ((NobleActivity) getActivity()).updateData(data);
        }else if(getActivity() instanceof BaseRoomActivity&&getParentFragment() instanceof NobleFragmentDialog){
            ((NobleFragmentDialog)getParentFragment()).updateData(data);
        }
    }
}
