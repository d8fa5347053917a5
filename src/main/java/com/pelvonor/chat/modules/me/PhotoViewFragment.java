/*
 * Shows one image as a page of the photo viewer, with a looping loading animation in place until
 * the image loader reports completion. Once it completes, the listener shows an animated GIF built
 * from the disk-cached file when the URI looks like a GIF, and the zoomable photo view otherwise.
 * The URL must arrive through newInstance, because onCreate reads it back from the arguments under
 * the same key. The root view is cached and reused across view re-creation, but each onViewCreated
 * restarts the animation and the load. Tapping either image view calls back into the hosting
 * PhotoViewerActivity to toggle its top bar.
 */
package com.pelvonor.chat.modules.me;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;
import com.quezhao.huakui.R;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PhotoViewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static fields hold the most recently created instance and its arguments bundle; reset clears
     * only the instance.
     */
    private static PhotoViewFragment sPhotoViewFragment;
    private static Bundle sBundle;

    private PhotoView mIv;

    private GifImageView iv_GifImageView;//自定义加载gif的控件

    private View rootView;

    private String mImageUrl;

    private ImageView loading_img;
    private LinearLayout loading_layout;

    /**
     * The "ImageUrl" key must match the key read in onCreate, or mImageUrl stays null.
     */
    public static PhotoViewFragment newInstance(String imageUrl) {
        sPhotoViewFragment = new PhotoViewFragment();
        sBundle = new Bundle();
        sBundle.putString("ImageUrl", imageUrl);
        sPhotoViewFragment.setArguments(sBundle);
        return sPhotoViewFragment;
    }

    /**
     * PhotoViewerActivity calls this from onDestroy; sBundle is left as it is.
     */
    public static void reset() {
        sPhotoViewFragment = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without arguments keeps a null URL.
        if (getArguments() != null) {
            mImageUrl = getArguments().getString("ImageUrl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up only on first inflation, so later calls reuse the same fields;
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_photo_view, container, false);

            mIv = (PhotoView) rootView.findViewById(R.id.iv_photoview);
            iv_GifImageView = (GifImageView) rootView.findViewById(R.id.iv_GifImageView);
            loading_img = (ImageView) rootView.findViewById(R.id.loading_img);
            loading_layout = (LinearLayout) rootView.findViewById(R.id.loading);

            mIv.setOnClickListener(this);
            iv_GifImageView.setOnClickListener(this);
        }

        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs on every view creation, so even a reused rootView gets the loading state back
        // and both image views hidden until the listener picks one.
        loading_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.loading_img_anim));
        // The cast needs loading_img_anim to be an animation-list drawable; any other drawable
        // type throws ClassCastException here.
        AnimationDrawable progressDrawable = (AnimationDrawable) loading_img.getDrawable();
        progressDrawable.start();
        loading_layout.setVisibility(View.VISIBLE);
        mIv.setVisibility(View.GONE);
        iv_GifImageView.setVisibility(View.GONE);

        // mIv is passed as the loader's target view, while the listener below only decides which
        // view becomes visible.
        ImageLoader mLoader = new ImageLoader.Builder()
                .url(OtherUtils.getFileUrl(mImageUrl))
                .loadImgListener(new LoadImgListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            // The downloaded file is looked up in Universal Image Loader's disk
                            // cache by the same URI the loader reported; a missing entry gives
                            // null.
                            File gifFile = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(imageUri);
                            // A URI such as ".../a.gif" with its cached file present goes to the
                            // GIF view; ".../a.jpg", or a GIF with no cached file, falls through
                            // to the photo view.
                            if ((imageUri.contains(".gif")||imageUri.contains("gif_")) && gifFile != null && gifFile.exists()) {
                                // GifDrawable reads the file here and throws IOException if it
                                // cannot, which lands in the catch below.
                                GifDrawable gifDrawable = new GifDrawable(gifFile);
                                iv_GifImageView.setImageDrawable(gifDrawable);
                                gifDrawable.start();
                                mIv.setVisibility(View.GONE);
                                iv_GifImageView.setVisibility(View.VISIBLE);
                            } else {
                                mIv.setVisibility(View.VISIBLE);
                                iv_GifImageView.setVisibility(View.GONE);
                            }
                            // The loading layout is hidden on this path and after an IOException.
                            // It stays visible after the empty failure and cancel callbacks.
                            AnimationDrawable progressDrawable = (AnimationDrawable) loading_img.getDrawable();
                            progressDrawable.stop();
                            loading_layout.setVisibility(View.GONE);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mIv.setVisibility(View.VISIBLE);
                            iv_GifImageView.setVisibility(View.GONE);
                            ((AnimationDrawable) loading_img.getDrawable()).stop();
                            loading_layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                })
                .imgView(mIv)
                .build();
        ImageLoaderUtil.getInstance().loadImage(getContext(), mLoader);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both image views toggle the title bar, so a tap works whichever one is visible.
        if (id == R.id.iv_GifImageView || id == R.id.iv_photoview) {
            // The cast assumes the host is PhotoViewerActivity; any other host throws
            // ClassCastException.
            PhotoViewerActivity activity = (PhotoViewerActivity) getActivity();
            activity.setTopTitleVisiable();
        }
    }
}
