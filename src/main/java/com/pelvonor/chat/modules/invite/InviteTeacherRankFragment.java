/*
 * Supplies a lazily loaded fragment whose view is the ranking layout, inflated through the base
 * class's createView; it fetches and binds no data of its own, and its lazyLoad and initView add
 * nothing beyond the base behaviour.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.customview.BaseLazyFragment;
import com.quezhao.huakui.R;

public class InviteTeacherRankFragment extends BaseLazyFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=createView(R.layout.fragment_ranking,inflater,container,savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView(){
        super.initView();
        
    }
}
