/*
 * Shows one full-size image, read from the file path given to newInstance, as a page of a
 * ViewPager. The path is stored in the fragment arguments and is read back when the view is
 * created. It is drawn into the view once the activity exists.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

public class VideoSetCoverBigImgFragment extends BaseFragment {

    private ImageView imageView;
    private String filePath;

    public static VideoSetCoverBigImgFragment newInstance(String filePath) {
        Bundle args = new Bundle();
        VideoSetCoverBigImgFragment fragment = new VideoSetCoverBigImgFragment();
        args.putString("filePath", filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root view must itself be an ImageView, because the inflated root is cast
        // and returned directly.
        imageView = (ImageView) inflater.inflate(R.layout.item_me_video_set_cover_vpager, container, false);
        if (getArguments() != null && getArguments().get("filePath") != null) {
            filePath = getArguments().getString("filePath");
        }
        return imageView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so imageView is set; filePath stays null if no "filePath"
        // argument was given.
        OtherUtils.displayImage(getContext(), filePath, imageView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
