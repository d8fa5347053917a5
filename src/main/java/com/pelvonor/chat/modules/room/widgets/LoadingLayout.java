/*
 * Inflates loading_layout into a given parent view and exposes its container, image, hint text and
 * the image's frame animation as public fields for callers to drive. setVisibility and
 * getVisibility act on the root returned by inflation.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quezhao.huakui.R;

public class LoadingLayout {

    /**
     * 显示正在加载的动画 layout
     */
    public LinearLayout linearLayout_loading;
    public ImageView imageView_loading;
    /**
     * 显示正在加载的文字提示
     */
    public TextView textView_loading;
    public AnimationDrawable animationDrawable_loading;

    private View mRootView;

    public LoadingLayout(Context context, View view) {

        // With a non-null root, inflate attaches the layout to that root and returns the root
        // itself. mRootView is therefore the passed-in parent, and visibility changes affect the
        // whole parent.
        mRootView = LayoutInflater.from(context).inflate(R.layout.loading_layout, (ViewGroup) view);

        initViews();
    }

    public void setVisibility(int visible) {
        mRootView.setVisibility(visible);
    }

    public int getVisibility() {
        return mRootView.getVisibility();
    }

    /**
     * 查找指定ID的View
     */
    private View findViewById(int id) {
        return this.mRootView.findViewById(id);
    }

    private void initViews() {
        linearLayout_loading = (LinearLayout) findViewById(R.id.linearlayout_loading);
        imageView_loading = (ImageView) findViewById(R.id.imageView_loading);
        textView_loading = (TextView) findViewById(R.id.textView_loading);
        // The image's drawable must be an AnimationDrawable or the cast throws; the animation is
        // only looked up here, not started.
        animationDrawable_loading = (AnimationDrawable) imageView_loading.getDrawable();
    }
}
