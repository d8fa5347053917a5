/*
 * Builds each page of a ConvenientBanner. createView makes a centre-cropped ImageView, and
 * UpdateUI loads the page's string into that same view through OtherUtils.displayImage.
 */
package com.pelvonor.chat.modules.live.adhelper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * One banner page: a full-size image loaded from the page's url.
 */
public class LocalImageHolderView implements Holder<String> {
    /**
     * Set by createView and reused by every UpdateUI call on this holder, so createView has to run
     * first.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        OtherUtils.displayImage(context, data, imageView);
    }
}
