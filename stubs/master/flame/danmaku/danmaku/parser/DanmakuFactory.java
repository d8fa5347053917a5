// Stand-in for DanmakuFlameMaster (master.flame.danmaku): makes danmakus of a type.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;

public class DanmakuFactory {
    public static final long DEFAULT_DURATION = 3800;

    /**
     * This stub gives a plain BaseDanmaku for any type, unlike the library's per-type subclasses.
     */
    public BaseDanmaku createDanmaku(int type) {
        BaseDanmaku danmaku = new BaseDanmaku(type);
        danmaku.setDuration(new Duration(DEFAULT_DURATION));
        return danmaku;
    }
}
