package com.torvalia.zegolibrary.videocapture;

import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

/**
 * 外部采集工厂：画面由美颜相机采集后交给SDK
 */
public class VideoCaptureFactory extends ZegoVideoCaptureFactory {
}
