/*
 * Hosts one paged list of dynamic posts as a child fragment, beneath a row of four filter tabs and
 * an add button. initView either reuses a list restored into the container or adds the one created
 * in the field, then sets its starting filter from the host activity. Each tab click reconfigures
 * that same child's type and uid and reloads it from page 1. The add button picks images and then
 * opens the post editor for a result, and any result reaching this fragment is forwarded to the
 * child.
 */
package com.pelvonor.chat.modules.dynamic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.modules.dynamic.activity.DynamicActivity;
import com.pelvonor.chat.modules.dynamic.activity.DynamicEditActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.imagepicker.ImagePicker;
import com.pelvonor.chat.modules.imagepicker.filter.model.ImageModel;
import com.quezhao.huakui.R;

import java.util.List;

public class DynamicFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    /**
     * setType returns the fragment, so the child can be configured in the field initialiser;
     * initView may replace it with a restored instance.
     */
    private DynamicListFragment fragment = new DynamicListFragment().setType("all");
    /**
     * Static, so one value is shared by every instance, and it is set back to true on each
     * onCreateView.
     */
    public static boolean isFirstLoad = true;
    public static boolean backToMenu1 = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initView and its child transaction run only on the first
        // call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dynamic_fragment, null);
            initView();
        }
        // A cached view may still be attached to its previous container, and a view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        isFirstLoad = true;
        return rootView;
    }

    private void initView() {
        // A list restored with saved state is kept, so a second one is not stacked over it.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored instanceof DynamicListFragment) {
            this.fragment = (DynamicListFragment) restored;
        }
        // Uid 0 with the tab row visible is the standalone setup; the two activities below switch
        // to the signed-in user's own posts and hide the tabs.
        this.fragment.setUid(0);
        rootView.findViewById(R.id.nav).setVisibility(View.VISIBLE);
        if(getActivity() instanceof DynamicActivity || getActivity() instanceof HomepageActivity){
            this.fragment.setType("default");
            this.fragment.setUid(PreferenceManager.getInstance().getUserId());
            rootView.findViewById(R.id.nav).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.allNav).setOnClickListener(this);
        rootView.findViewById(R.id.favNav).setOnClickListener(this);
        rootView.findViewById(R.id.fansNav).setOnClickListener(this);
        rootView.findViewById(R.id.myNav).setOnClickListener(this);
        rootView.findViewById(R.id.addDynamic).setOnClickListener(this);
        // Adding only when nothing was restored keeps the container to a single list fragment.
        if (this.fragment != restored) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, this.fragment).commit();
        }
        // Highlights tab 0 on creation, whatever type was chosen above.
        setNavMenu(0);
    }

    /**
     * Indexes 0 to 3 map to all, fav, fans and my. The selected tab gets white text and the
     * selected background, the others black9 text and the normal background. Any other value
     * leaves every tab unselected.
     */
    private void setNavMenu(int menu) {
        final int selected = menu;
        if (rootView != null) {
            ((TextView) rootView.findViewById(R.id.tv_all)).setTextColor(selected == 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black9));
            ((TextView) rootView.findViewById(R.id.tv_fav)).setTextColor(selected == 1 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black9));
            ((TextView) rootView.findViewById(R.id.tv_fans)).setTextColor(selected == 2 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black9));
            ((TextView) rootView.findViewById(R.id.tv_my)).setTextColor(selected == 3 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black9));
            rootView.findViewById(R.id.tv_all).setBackgroundResource(selected == 0 ? R.drawable.icon_sub_nav_bg_selected : R.drawable.icon_sub_nav_bg_normal);
            rootView.findViewById(R.id.tv_fav).setBackgroundResource(selected == 1 ? R.drawable.icon_sub_nav_bg_selected : R.drawable.icon_sub_nav_bg_normal);
            rootView.findViewById(R.id.tv_fans).setBackgroundResource(selected == 2 ? R.drawable.icon_sub_nav_bg_selected : R.drawable.icon_sub_nav_bg_normal);
            rootView.findViewById(R.id.tv_my).setBackgroundResource(selected == 3 ? R.drawable.icon_sub_nav_bg_selected : R.drawable.icon_sub_nav_bg_normal);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allNav: // 所有动态
                // Every tab switch sets type and uid, resets the page, reloads and scrolls to the
                // top. Every tab passes page 1.
                setNavMenu(0);
                this.fragment.setType("all");
                this.fragment.setUid(PreferenceManager.getInstance().getUserId());
                this.fragment.setPage(1);
                this.fragment.initData();
                this.fragment.scrollTop();
                break;
            case R.id.favNav: // 我的主播
                setNavMenu(1);
                this.fragment.setType("fav");
                this.fragment.setUid(PreferenceManager.getInstance().getUserId());
                this.fragment.setPage(1);
                this.fragment.initData();
                this.fragment.scrollTop();
                break;
            case R.id.fansNav: // 谁关注我
                setNavMenu(2);
                this.fragment.setType("fans");
                this.fragment.setUid(PreferenceManager.getInstance().getUserId());
                this.fragment.setPage(1);
                this.fragment.initData();
                this.fragment.scrollTop();
                break;
            case R.id.myNav: // 我的动态
                setNavMenu(3);
                this.fragment.setType("default");
                this.fragment.setUid(PreferenceManager.getInstance().getUserId());
                this.fragment.setPage(1);
                this.fragment.initData();
                this.fragment.scrollTop();
                break;
            case R.id.addDynamic: // 添加动态
                ImagePicker.getInstance().pickMultiFilter(getActivity(), new ImagePicker.OnImagePickFilterCompleteListener() {
                    @Override
                    public void onImagePickFilterComplete(Context mContext, List<ImageModel> imagePickerFilterList) {
                        // The picker's callback context must be an AppCompatActivity or this cast
                        // throws; has_img=true is the only extra given to the editor.
                        AppCompatActivity activity = (AppCompatActivity) mContext;
                        Intent intent = new Intent(mContext, DynamicEditActivity.class);
                        intent.putExtra("has_img",true);
                        // The request is started on the activity, so the result is delivered to
                        // the activity's onActivityResult first.
                        activity.startActivityForResult(intent, DynamicEditActivity.REQUEST_CODE);
                    }
                });
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only while the child is attached, since a detached fragment has no host to act
        // on the result.
        if (this.fragment != null && this.fragment.isAdded()) {
            this.fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
