package com.pelvonor.chat.task;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;

/**
 * Outcome of an upload. Through UploadTaskManager both run on the main thread.
 */
public interface IUploadCallback {
    /**
     * files are the uploaded files with their server names, in the order given.
     */
    void onSuccess(int taskId, ArrayList<UploadFile> files);

    void onFailure(int taskId, int errorType, int errorCode);
}
