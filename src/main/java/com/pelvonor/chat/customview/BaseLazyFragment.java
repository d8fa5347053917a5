package com.pelvonor.chat.customview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

/**
 * A page that loads its data only once it is shown (in a ViewPager). Subclasses build their view
 * through createView, set isPrepared in initView and load in lazyLoad when both isVisible and
 * their isPrepared are true.
 * <p>
 * createView lays a loading view and a "no network / no data" view over the page; the show* and
 * hide* methods switch them.
 */
public abstract class BaseLazyFragment extends Fragment {
    protected View rootView;
    /** True while the page is the one the user sees. */
    protected boolean isVisible;
    protected LRecyclerView mLRecyclerView;
    protected SimpleItemAnimator mItemAnimator;
    /** The loading view that showLoadingView / hideLoadingView switch; a page may set its own. */
    protected RelativeLayout mRl_loading;

    private View mErrorView;
    private String mEmptyTitle;
    private String mEmptySub;
    private String mEmptyBtn;
    private int mEmptyImage;
    private View.OnClickListener mEmptyListener;

    /**
     * Inflates layoutId under the state views and runs initView once. A view kept from before is
     * reused (detached from its old parent).
     */
    protected View createView(int layoutId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.base_lazy_fragment_state, container, false);
            ViewGroup content = (ViewGroup) rootView.findViewById(R.id.base_state_content);
            inflater.inflate(layoutId, content, true);
            // The page keeps the size its own layout asks for.
            ViewGroup.LayoutParams pageLp = content.getChildAt(0).getLayoutParams();
            ViewGroup.LayoutParams outerLp = rootView.getLayoutParams();
            if (pageLp != null && outerLp != null) {
                outerLp.width = pageLp.width;
                outerLp.height = pageLp.height;
            }
            mRl_loading = (RelativeLayout) rootView.findViewById(R.id.base_state_loading);
            mErrorView = rootView.findViewById(R.id.base_state_error);
            // A page added outside a pager never gets setUserVisibleHint; it is visible as added.
            isVisible = getUserVisibleHint();
            initView();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Finds the page's views in rootView. Subclasses call super first.
     */
    protected void initView() {
    }

    protected abstract void lazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
    }

    /**
     * Called when the page's tab is tapped again: back to the top and reload.
     */
    public void onFragmentRefresh() {
        setScrollTop();
        if (this instanceof OnRefreshListener) {
            ((OnRefreshListener) this).onRefresh();
        }
    }

    protected void setScrollTop() {
        if (mLRecyclerView != null) {
            mLRecyclerView.scrollToPosition(0);
        }
    }

    //---------------------------------- state views ----------------------------------

    protected void showLoadingView() {
        if (mRl_loading != null) {
            mRl_loading.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingView() {
        if (mRl_loading != null) {
            mRl_loading.setVisibility(View.GONE);
        }
    }

    /**
     * What the empty view shows while the page has no data; btn and listener may be null (no
     * button).
     */
    protected void setEmpty(String title, String sub, String btn, View.OnClickListener listener) {
        setEmptyHasBg(title, sub, btn, 0, listener);
    }

    protected void setEmptyHasBg(String title, String sub, String btn, int imageRes, View.OnClickListener listener) {
        mEmptyTitle = title;
        mEmptySub = sub;
        mEmptyBtn = btn;
        mEmptyImage = imageRes;
        mEmptyListener = listener;
    }

    /**
     * With data the list stays as it is. Without, the no-network view offers retry when the
     * network is down, the empty view shows otherwise.
     */
    protected void showNewNoNetWorkView(boolean hasData, View.OnClickListener retry) {
        showNewNoNetWorkView(hasData, null, 0, retry);
    }

    /**
     * The same as showNewNoNetWorkView(boolean, OnClickListener).
     */
    protected void showNoNetWorkView(boolean hasData, View.OnClickListener retry) {
        showNewNoNetWorkView(hasData, null, 0, retry);
    }

    protected void showNewNoNetWorkView(boolean hasData, String text, View.OnClickListener listener) {
        showNewNoNetWorkView(hasData, text, 0, listener);
    }

    /**
     * Like showNewNoNetWorkView(boolean, OnClickListener), but the empty view shows text and
     * image, and a tap on it runs listener.
     */
    protected void showNewNoNetWorkView(boolean hasData, String text, int imageRes, final View.OnClickListener listener) {
        hideLoadingView();
        if (hasData) {
            hideErrorView();
            return;
        }
        if (getActivity() != null && !OtherUtils.isNetworkAvailable(getActivity())) {
            showErrorView(getString(R.string.no_network_tips), null, "重新加载", 0, listener);
        } else if (text != null) {
            showErrorView(text, null, null, imageRes, null);
            mErrorView.setOnClickListener(listener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorView();
                    listener.onClick(v);
                }
            });
        } else {
            showErrorView(mEmptyTitle, mEmptySub, mEmptyBtn, mEmptyImage, mEmptyListener);
        }
    }

    protected void showNewHasNetWorkView(boolean hasData) {
        showHasNetWorkView(hasData);
    }

    /**
     * After a successful load: the empty view when there is no data, nothing over the list
     * otherwise.
     */
    protected void showHasNetWorkView(boolean hasData) {
        hideLoadingView();
        if (hasData) {
            hideErrorView();
        } else {
            showErrorView(mEmptyTitle, mEmptySub, mEmptyBtn, mEmptyImage, mEmptyListener);
        }
    }

    private void hideErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    private void showErrorView(String title, String sub, String btn, int imageRes, final View.OnClickListener listener) {
        if (mErrorView == null) {
            return;
        }
        mErrorView.setOnClickListener(null);
        ImageView image = (ImageView) mErrorView.findViewById(R.id.base_state_error_image);
        TextView titleView = (TextView) mErrorView.findViewById(R.id.base_state_error_title);
        TextView subView = (TextView) mErrorView.findViewById(R.id.base_state_error_sub);
        TextView btnView = (TextView) mErrorView.findViewById(R.id.base_state_error_btn);
        if (imageRes != 0) {
            image.setImageResource(imageRes);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
        titleView.setText(TextUtils.isEmpty(title) ? "暂无数据" : title);
        subView.setText(sub);
        subView.setVisibility(TextUtils.isEmpty(sub) ? View.GONE : View.VISIBLE);
        if (listener != null && !TextUtils.isEmpty(btn)) {
            btnView.setText(btn);
            btnView.setVisibility(View.VISIBLE);
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorView();
                    listener.onClick(v);
                }
            });
        } else {
            btnView.setVisibility(View.GONE);
            btnView.setOnClickListener(null);
        }
        mErrorView.setVisibility(View.VISIBLE);
    }
}
