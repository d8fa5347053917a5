/*
 * Panel that changes how a PLVideoTextureView is shown. The constructor inflates its layout and
 * routes the four buttons to onClick. setVideoView must be called before any button has an effect.
 * Each button steps one of three counters and pushes the new value to the video view.
 */
package com.pelvonor.chat.modules.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.quezhao.huakui.R;

/**
 * The "more" panel of the video player: rotate the picture by 90 degrees, mirror it, and step
 * through the display aspect ratios (0 origin, 1 fit parent, 2 paved parent, 3 16:9, 4 4:3).
 */
public class PlayConfigView extends LinearLayout implements View.OnClickListener {

    private PLVideoTextureView videoView;
    private int rotation = 0;
    private boolean mirror = false;
    /**
     * Starts at 2, the same value setVideoView resets to, so the first ratio click moves to 3.
     */
    private int aspectRatio = 2;

    public PlayConfigView(Context context) {
        this(context, null);
    }

    public PlayConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_play_config, this);
        findViewById(R.id.play_config_rotate).setOnClickListener(this);
        findViewById(R.id.play_config_mirror).setOnClickListener(this);
        findViewById(R.id.play_config_ratio).setOnClickListener(this);
        findViewById(R.id.play_config_close).setOnClickListener(this);
    }

    /**
     * The panel works on this view from now on, starting from the layout's reset settings.
     */
    public void setVideoView(PLVideoTextureView videoView) {
        // Only the panel's counters are reset here; no setter on the video view is called.
        this.videoView = videoView;
        rotation = 0;
        mirror = false;
        aspectRatio = 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_config_rotate:
                if (videoView != null) {
                    // Cycles 0, 90, 180, 270 and back to 0: from 270, (270 + 90) % 360 is 0.
                    rotation = (rotation + 90) % 360;
                    videoView.setRotation(rotation);
                }
                break;
            case R.id.play_config_mirror:
                if (videoView != null) {
                    mirror = !mirror;
                    videoView.setMirror(mirror);
                }
                break;
            case R.id.play_config_ratio:
                if (videoView != null) {
                    // Cycles through the five ratios: from 2 a click gives 3, and from 4 it wraps
                    // to 0.
                    aspectRatio = (aspectRatio + 1) % 5;
                    videoView.setDisplayAspectRatio(aspectRatio);
                }
                break;
            case R.id.play_config_close:
                // Close only hides the panel, so its counters stay as they are for the next time
                // it is shown.
                setVisibility(GONE);
                break;
        }
    }
}
