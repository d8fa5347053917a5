package com.pelvonor.chat.customview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A lazily loading page inside a dialog's pager. Unlike BaseLazyFragment it has no state views:
 * the pages show their own empty view.
 */
public abstract class BaseLazyFragmentForDialog extends Fragment {
    protected View rootView;
    protected boolean isVisible;

    protected View createView(int layoutId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, container, false);
            // A page added outside a pager never gets setUserVisibleHint; it is visible as added.
            isVisible = getUserVisibleHint();
            initView();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected void initView() {
    }

    protected abstract void lazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = getUserVisibleHint();
        if (isVisible) {
            lazyLoad();
        }
    }

    /**
     * Reloads the page; called by the dialog's refresh button.
     */
    public abstract void onFragmentRefresh();
}
