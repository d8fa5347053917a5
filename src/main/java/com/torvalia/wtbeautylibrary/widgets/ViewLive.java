/*
 * A frame layout that fills itself with a TextureView for one video stream and lays a close button
 * over its top end corner. It also keeps bookkeeping that callers set: the stream ID, the user id,
 * whether it shows a published or a played stream, and whether it is the big window. The close
 * button is visible only while a close listener is set, and a tap on it calls that listener.
 * setFree clears the stream bookkeeping so that isFree is true again.
 */
package com.torvalia.wtbeautylibrary.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 一路视频的显示窗口：持有 TextureView，记录当前显示的流、用户和推/拉流状态
 */
public class ViewLive extends FrameLayout {

    public interface CloseVideoListener {
        void onCloseVideo();
    }

    private TextureView mTextureView;
    private TextView mCloseView;
    private String mStreamID;
    private int mUid;
    private boolean mIsPublishView;
    private boolean mIsPlayView;
    /**
     * Starts true, and setFree leaves it unchanged.
     */
    private boolean mIsBigView = true;
    private CloseVideoListener mCloseVideoListener;

    public ViewLive(Context context) {
        super(context);
        init(context);
    }

    public ViewLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors; the TextureView is added first, so the close button added
     * after it draws above it.
     */
    private void init(Context context) {
        mTextureView = new TextureView(context);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCloseView = new TextView(context);
        mCloseView.setText("×");
        mCloseView.setTextColor(Color.WHITE);
        mCloseView.setTextSize(18);
        // setTextSize(18) is in scaled pixels, while the padding is in raw pixels.
        mCloseView.setPadding(12, 0, 12, 0);
        mCloseView.setVisibility(GONE);
        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseVideoListener != null) {
                    mCloseVideoListener.onCloseVideo();
                }
            }
        });
        // Pinned to the top end corner, which is the top right in left-to-right layouts.
        addView(mCloseView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    public void setOnCloseVideoListener(CloseVideoListener listener) {
        mCloseVideoListener = listener;
        // Setting a null listener also hides the button, so the button shows only while a handler
        // exists.
        mCloseView.setVisibility(listener == null ? GONE : VISIBLE);
    }

    /**
     * 小窗模式显示关闭按钮
     */
    public void showCloseVideoIcon() {
        // Does nothing when no listener is set, so a visible button always has a handler.
        if (mCloseVideoListener != null) {
            mCloseView.setVisibility(VISIBLE);
        }
    }

    /**
     * 全屏模式隐藏关闭按钮
     */
    public void hideCloseVideoIcon() {
        mCloseView.setVisibility(GONE);
    }

    /**
     * 远端视频的容器
     */
    public FrameLayout getContainer() {
        // Returns this view itself, so views added to it draw over the TextureView.
        return this;
    }

    public String getStreamID() {
        return mStreamID;
    }

    public void setStreamID(String streamID) {
        mStreamID = streamID;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public boolean isPublishView() {
        return mIsPublishView;
    }

    public void setPublishView(boolean publishView) {
        mIsPublishView = publishView;
    }

    public boolean isPlayView() {
        return mIsPlayView;
    }

    public void setPlayView(boolean playView) {
        mIsPlayView = playView;
    }

    /**
     * 视频通话里两个窗口中的大窗
     */
    public boolean isBigView() {
        return mIsBigView;
    }

    public void setBigView(boolean bigView) {
        mIsBigView = bigView;
    }

    /**
     * 没有推流也没有拉流
     */
    public boolean isFree() {
        // True when the view is neither publishing nor playing.
        return !mIsPublishView && !mIsPlayView;
    }

    /**
     * Resets the stream ID to null, the uid to 0 and both stream flags to false; the big-view flag
     * and the close listener stay as they are.
     */
    public void setFree() {
        mStreamID = null;
        mUid = 0;
        mIsPublishView = false;
        mIsPlayView = false;
    }
}
