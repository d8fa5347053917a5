/*
 * Follows the live room's flow for the voice room layout. The helper set through setBaseRoomHelper
 * supplies a VoiceRoomPresenter. That presenter gets the root view and init after the activity is
 * created, and unInit when the fragment is destroyed.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.quezhao.huakui.R;

/**
 * 语音房界面：布局交给 VoiceRoomPresenter 的 VoiceWidgetsHelper 绑定
 */
public class VoiceRoomFragment extends BaseRoomFragment {
    private BaseRoomHelper mBaseRoomHelper;
    private View rootView;

    /**
     * 同时在 helper 里登记本界面，helper 随之新建 VoiceRoomPresenter
     */
    public void setBaseRoomHelper(BaseRoomHelper baseRoomHelper) {
        mBaseRoomHelper = baseRoomHelper;
        mBaseRoomHelper.setVoiceRoomFragment(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused. On reuse it is first removed from its previous
        // parent, because Android refuses to add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_voice_room, container, false);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mBaseRoomHelper != null) {
            VoiceRoomPresenter presenter = mBaseRoomHelper.getVoiceRoomPresenter();
            if (presenter != null) {
                presenter.getWidgetsHelper().setRootView(rootView);
                presenter.init();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unInit runs only when a presenter exists. This matches init, which is skipped when no
        // helper or presenter was set.
        if (mBaseRoomHelper != null && mBaseRoomHelper.getVoiceRoomPresenter() != null) {
            mBaseRoomHelper.getVoiceRoomPresenter().unInit();
        }
    }
}
