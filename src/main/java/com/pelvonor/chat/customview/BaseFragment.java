package com.pelvonor.chat.customview;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's plain (not lazily loading) fragments. A page built through createView keeps
 * its view for its whole life and finds its views in initView2.
 */
public class BaseFragment extends Fragment {
    protected View rootView;

    /**
     * Inflates layoutId once and runs initView2; later calls return the same view, detached from
     * its old parent.
     */
    protected View createView(LayoutInflater inflater, int layoutId) {
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);
            initView2();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected void initView2() {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }
}
