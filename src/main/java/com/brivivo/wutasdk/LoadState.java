/*
 * Singleton timestamp: update records the current time, and isLoaded becomes true once update has
 * run.
 */
package com.brivivo.wutasdk;

/**
 * 动态库加载状态：start/resume 时记录最后一次加载的时间
 */
enum LoadState {
    INSTANCE;

    private long lastUpdate = 0;

    void update() {
        lastUpdate = System.currentTimeMillis();
    }

    boolean isLoaded() {
        return lastUpdate > 0;
    }
}
