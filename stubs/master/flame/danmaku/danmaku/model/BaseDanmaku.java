// Stand-in for DanmakuFlameMaster (master.flame.danmaku): one danmaku (a line of text that crosses
// the screen) with its look, start time and duration.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    public final int type;
    public CharSequence text;
    public int userId;
    public boolean isGuest;
    public boolean isLive;
    public int padding;
    public byte priority;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int underlineColor;
    public int borderColor;
    public float paintWidth;
    public float paintHeight;
    public Duration duration;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }
}
