/*
 * Single-method callback whose implementers are notified through onSurfaceRenderFinished.
 */
package com.brivivo.wutasdk;

/**
 * 每渲染完一帧的回调
 */
public interface RenderCallback {
    void onSurfaceRenderFinished();
}
