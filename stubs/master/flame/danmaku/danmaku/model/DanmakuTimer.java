// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the play clock of a danmaku view.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;

    public void update(long millis) {
        currMillisecond = millis;
    }
}
