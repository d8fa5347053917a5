// Stand-in for DanmakuFlameMaster (master.flame.danmaku): supplies the danmakus a view starts with.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {

    private Danmakus danmakus;

    protected abstract Danmakus parse();

    public Danmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }
}
