/*
 * Shows the live video room layout and hands its root view to the presenter that BaseRoomHelper
 * supplies. setBaseRoomHelper must run before onActivityCreated; otherwise the presenter is never
 * bound or initialised.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.quezhao.huakui.R;

/**
 * 视频直播房界面：布局交给 LiveRoomPresenter 的 WidgetsHelper 绑定
 */
public class LiveRoomFragment extends BaseRoomFragment {
    private BaseRoomHelper mBaseRoomHelper;
    private View rootView;

    /**
     * 同时在 helper 里登记本界面，helper 随之新建 LiveRoomPresenter
     */
    public void setBaseRoomHelper(BaseRoomHelper baseRoomHelper) {
        mBaseRoomHelper = baseRoomHelper;
        mBaseRoomHelper.setLiveRoomFragment(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated. A reused view is detached from its
        // old parent first, because a view that still has a parent cannot be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_live_room, container, false);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mBaseRoomHelper != null) {
            LiveRoomPresenter presenter = mBaseRoomHelper.getLiveRoomPresenter();
            if (presenter != null) {
                // The root view goes to the widgets helper before init, so init runs with it
                // already set.
                presenter.getWidgetsHelper().setRootView(rootView);
                presenter.init();
            }
        }
    }
}
