/*
 * Process-wide singleton that starts one UploadTask2 per batch of files. Each batch is handed to
 * the main thread first and then runs in the shared thread pool.
 */
package com.pelvonor.chat.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;

/**
 * Uploads staged files to storage, one UploadTask2 per batch, started from the main thread.
 */
public class UploadFilesTaskManager {
    private static UploadFilesTaskManager mInstance;
    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread calls
     * addFiles.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UploadFilesTaskManager() {
    }

    public static synchronized UploadFilesTaskManager getInstance() {
        if (mInstance == null) {
            mInstance = new UploadFilesTaskManager();
        }
        return mInstance;
    }

    public void addFiles(final ArrayList<UploadFile> files, final IUploadCallback callback) {
        // Posting means the task is created and executed on the main thread even when this is
        // called from a background thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The thread pool executor lets several batches upload side by side.
                new UploadTask2(files).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
            }
        });
    }
}
