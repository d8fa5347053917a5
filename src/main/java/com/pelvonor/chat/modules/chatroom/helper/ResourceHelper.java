/*
 * Makes sure each named effect pack is unpacked under files/resource/<name>. A pack counts as
 * ready when that directory has any entry. Otherwise checkOneResourceFile downloads res/<name>.zip
 * through FileDownloader, unzips it into "<name>.tmp" and renames that to the final directory.
 * Callers that ask while a download is running join the waiting list in downloading, and the whole
 * list is notified together on the main thread.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import com.pelvonor.chat.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房间特效的资源包（视频贴纸 video_effect、礼物特效 gift_effect）：
 * 资源服务器上的 res/名字.zip，下载解压到 App 目录 resource/名字/ 后使用
 */
public class ResourceHelper {
    public static final String[] RESOURCE_NAMES = {"video_effect", "gift_effect"};

    public interface IDownloadRes {
        void DownloadFinish();

        void DownloadError();
    }

    private static ResourceHelper instance;
    /**
     * Pack name to the callbacks waiting on its download. A key is present only while that
     * download is running; it is removed in onSuccess or onFail.
     */
    private final Map<String, List<IDownloadRes>> downloading = new HashMap<>();

    public static synchronized ResourceHelper getInstance() {
        if (instance == null) {
            instance = new ResourceHelper();
        }
        return instance;
    }

    /**
     * 资源包解压后的目录
     */
    public File getResourceDir(String name) {
        return new File(new File(MyApplication.applicationContext.getFilesDir(), "resource"), name);
    }

    /**
     * Any entry in the directory counts as ready; the files inside are not checked.
     */
    public boolean isResourceReady(String name) {
        File[] files = getResourceDir(name).listFiles();
        return files != null && files.length > 0;
    }

    public void DownloadAllResourceFile() {
        for (String name : RESOURCE_NAMES) {
            checkOneResourceFile(name, null);
        }
    }

    /**
     * 资源已在本地时立即回调 DownloadFinish，否则下载解压后回调
     */
    public void checkOneResourceFile(final String name, IDownloadRes callback) {
        if (isResourceReady(name)) {
            if (callback != null) {
                callback.DownloadFinish();
            }
            return;
        }
        // A second request for the same pack does not start another download; its callback is
        // added to the existing list.
        List<IDownloadRes> waiting = downloading.get(name);
        if (waiting != null) {
            if (callback != null) {
                waiting.add(callback);
            }
            return;
        }
        waiting = new ArrayList<>();
        if (callback != null) {
            waiting.add(callback);
        }
        downloading.put(name, waiting);
        String url = "res/" + name + ".zip";
        FileDownloader.download(url, FileDownloader.cacheFile("resource", url, ".zip"), new FileDownloader.Callback() {
            @Override
            public Object onDownloaded(File file) throws Exception {
                File dir = getResourceDir(name);
                // Unpacking into a ".tmp" sibling and then renaming means isResourceReady never
                // sees a half-extracted directory.
                File tmp = new File(dir.getPath() + ".tmp");
                FileDownloader.unzip(file, tmp);
                if (!tmp.renameTo(dir)) {
                    throw new java.io.IOException("rename failed: " + dir);
                }
                // The zip is removed after a successful unpack; if unzip or the rename throws,
                // FileDownloader deletes it instead.
                file.delete();
                return dir;
            }

            @Override
            public void onSuccess(Object result) {
                // remove takes the list out of the map, so a later request after a success or a
                // failure starts fresh.
                for (IDownloadRes cb : downloading.remove(name)) {
                    cb.DownloadFinish();
                }
            }

            @Override
            public void onFail() {
                for (IDownloadRes cb : downloading.remove(name)) {
                    cb.DownloadError();
                }
            }
        });
    }
}
