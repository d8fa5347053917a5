/*
 * Sole instance of this LibraryLifeCycle subclass; the private constructor blocks any other.
 */
package com.brivivo.wutasdk;

/**
 * 美颜SDK入口：动态库的加载和生命周期见 LibraryLifeCycle
 */
public final class WTSDK extends LibraryLifeCycle {
    public static final WTSDK INSTANCE = new WTSDK();

    private WTSDK() {
    }
}
