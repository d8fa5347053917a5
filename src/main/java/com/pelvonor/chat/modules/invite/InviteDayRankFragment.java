/*
 * Lazily loaded fragment that shows the ranking layout, which the base class createView inflates.
 * The lazy-load hook routes to initData, which has no body, so no ranking data is requested here.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.customview.BaseLazyFragment;
import com.quezhao.huakui.R;

/**
 * 邀请排行榜
 */
public class InviteDayRankFragment extends BaseLazyFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stores the inflated view in the inherited rootView field and returns that same view.
        rootView = createView(R.layout.fragment_ranking, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    private void initData() {

    }


}
