package com.pelvonor.chat.common.file;

import android.text.TextUtils;

import java.io.File;

/**
 * Local copies of message attachments.
 */
public class AttachmentStore {

    /**
     * Deletes the file at path; false when there is none or it cannot be deleted.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        return f.exists() && f.delete();
    }
}
