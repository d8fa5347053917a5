package com.pelvonor.chat.task;

/**
 * Downloads of stored files: AliOSS reports each download through a DownloadListener.
 */
public class FileDownloadManager {

    public interface DownloadListener {
        /** progress in percent, 0..100 */
        void onDownloadProgress(int progress);

        void onDownloadSuccess();

        void onDownloadFailed();
    }
}
