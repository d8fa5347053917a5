// Stand-in for the frame animation library (com.yuyashuai.frameanimation): shows a list of image
// files (or an assets folder) one after another at a fixed interval, once or in a loop.
package com.yuyashuai.frameanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays frames by posting a runnable on the view that decodes the next path, shows it and posts
 * itself again after frameInterval ms. In INFINITE mode it goes back to the first frame after the
 * last one, and in ONCE mode it stops there. stopAnimation and detaching from the window clear the
 * playing flag and remove the pending runnable, so no later frame is shown.
 */
public class FrameAnimationView extends ImageView {

    private List<FrameAnimation.PathData> frames = new ArrayList<>();
    private int frameInterval = 42;
    private boolean clearViewAfterStop;
    private FrameAnimation.RepeatMode repeatMode = FrameAnimation.RepeatMode.ONCE;
    private int index;
    private boolean playing;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (index >= frames.size()) {
                if (repeatMode == FrameAnimation.RepeatMode.INFINITE && !frames.isEmpty()) {
                    index = 0;
                } else {
                    stopAnimation();
                    return;
                }
            }
            Bitmap bmp = decode(frames.get(index++));
            if (bmp != null) {
                setImageBitmap(bmp);
            }
            postDelayed(this, frameInterval);
        }
    };

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFrameInterval(int ms) {
        frameInterval = Math.max(1, ms);
    }

    /** After the animation stops the view is left empty instead of on the last frame. */
    public void clearViewAfterStop() {
        clearViewAfterStop = true;
    }

    public void setScaleType(FrameAnimation.ScaleType scaleType) {
        setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    public void setRepeatMode(FrameAnimation.RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void playAnimation(List<FrameAnimation.PathData> pathData, int startIndex) {
        removeCallbacks(nextFrame);
        frames = new ArrayList<>(pathData);
        index = Math.max(0, startIndex);
        playing = true;
        post(nextFrame);
    }

    /** Plays the files of an assets folder in name order. */
    public void playAnimationFromAssets(String assetsPath) {
        List<FrameAnimation.PathData> list = new ArrayList<>();
        try {
            String[] names = getContext().getAssets().list(assetsPath);
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    list.add(new FrameAnimation.PathData(assetsPath + "/" + name, true));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        playAnimation(list, 0);
    }

    public void stopAnimation() {
        playing = false;
        removeCallbacks(nextFrame);
        if (clearViewAfterStop) {
            setImageDrawable(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        playing = false;
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    private Bitmap decode(FrameAnimation.PathData data) {
        if (!data.fromAssets) {
            return BitmapFactory.decodeFile(data.path);
        }
        try (InputStream in = getContext().getAssets().open(data.path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
