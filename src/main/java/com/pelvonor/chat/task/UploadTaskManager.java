package com.pelvonor.chat.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;

/**
 * Starts upload tasks. Each task stages its files in the background and then hands them to
 * UploadFilesTaskManager; the caller's callback is called on the main thread.
 */
public class UploadTaskManager {
    private static UploadTaskManager mInstance;

    private UploadTaskManager() {
    }

    public static synchronized UploadTaskManager getInstance() {
        if (mInstance == null) {
            mInstance = new UploadTaskManager();
        }
        return mInstance;
    }

    public void addTask(UploadFileTask2 task, IUploadCallback callback) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new MainThreadCallback(callback));
    }

    /**
     * Passes each outcome on to the wrapped callback on the main thread.
     */
    private static class MainThreadCallback implements IUploadCallback {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final IUploadCallback callback;

        MainThreadCallback(IUploadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(final int taskId, final ArrayList<UploadFile> files) {
            if (callback == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(taskId, files);
                }
            });
        }

        @Override
        public void onFailure(final int taskId, final int errorType, final int errorCode) {
            if (callback == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(taskId, errorType, errorCode);
                }
            });
        }
    }
}
