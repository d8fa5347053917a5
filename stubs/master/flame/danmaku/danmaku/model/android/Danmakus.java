// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a time-ordered set of danmakus.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {
    public final List<BaseDanmaku> items = new ArrayList<>();

    /**
     * Returns nothing in this stub, unlike the library's addItem, which returns a boolean.
     */
    public void addItem(BaseDanmaku item) {
        int i = items.size();
        while (i > 0 && items.get(i - 1).getTime() > item.getTime()) {
            i--;
        }
        items.add(i, item);
    }
}
