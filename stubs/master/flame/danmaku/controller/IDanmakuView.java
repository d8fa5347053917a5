// Stand-in for DanmakuFlameMaster (master.flame.danmaku): what a danmaku view offers.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * This declares only part of the library's IDanmakuView; methods such as seekTo are missing.
 */
public interface IDanmakuView {
    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext context);

    void enableDanmakuDrawingCache(boolean enable);

    boolean isPrepared();

    boolean isPaused();

    void start();

    void pause();

    void resume();

    void hide();

    void show();

    void release();

    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);
}
