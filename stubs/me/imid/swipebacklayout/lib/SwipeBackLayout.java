// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib): the swipe-back settings of an
// activity (on/off, width of the left edge where a swipe may start).
package me.imid.swipebacklayout.lib;

public class SwipeBackLayout {

    private boolean enable = true;
    private int edgeSize;

    public SwipeBackLayout(int edgeSize) {
        this.edgeSize = edgeSize;
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnableGesture() {
        return enable;
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public int getEdgeSize() {
        return edgeSize;
    }
}
