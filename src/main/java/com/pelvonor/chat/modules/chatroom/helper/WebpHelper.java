/*
 * Downloads a webp animation into the "webp" cache folder via FileDownloader and passes its local
 * absolute path back to the listener. A URL already cached is not fetched again.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.text.TextUtils;

import java.io.File;

/**
 * 下载 webp 动图（座驾、PK 结果、豪华礼物）到本地缓存，回调本地路径
 */
public class WebpHelper {
    private static WebpHelper instance;

    public interface OnDownLoadWebpListener {
        void downloadSuccess(String path);

        void fail();
    }

    public static synchronized WebpHelper getInstance() {
        if (instance == null) {
            instance = new WebpHelper();
        }
        return instance;
    }

    public void downLoadWebp(String url, final OnDownLoadWebpListener listener) {
        // An empty or null URL fails immediately on the caller's thread, without touching the
        // downloader.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.fail();
            }
            return;
        }
        FileDownloader.download(url, FileDownloader.cacheFile("webp", url, ".webp"), new FileDownloader.Callback() {
            @Override
            public Object onDownloaded(File file) {
                // Runs on the background thread; the path string returned here arrives in
                // onSuccess as the result and is cast back to String.
                return file.getAbsolutePath();
            }

            @Override
            public void onSuccess(Object result) {
                if (listener != null) {
                    listener.downloadSuccess((String) result);
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    listener.fail();
                }
            }
        });
    }
}
