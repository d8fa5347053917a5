/*
 * Uploads a batch of UploadFile records, skips files the server already holds, and reports the
 * successful ones back in input order. doInBackground calls checkFile for each item in turn.
 * checkFile asks the file-check API whether the object exists, then either records a result
 * straight away or starts an asynchronous OSS upload through AliOSS. Each outcome increments
 * uploadCount through a synchronized method. doInBackground polls until that count equals the item
 * count, then calls onSuccess or onFailure on the first callback from the background thread.
 */
package com.pelvonor.chat.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONObject;

public class UploadTask2 extends AsyncTask<IUploadCallback, Integer, String> {
    private ArrayList<UploadFile> fileItems;
    private ArrayList<UploadFile> uploadSuccessFiles = new ArrayList<>();

    /**
     * Volatile so the polling loop sees increments made on OSS callback threads. It is changed
     * only inside synchronized methods.
     */
    private volatile int uploadCount = 0;

    public UploadTask2(ArrayList<UploadFile> fileItems) {
        this.fileItems = fileItems;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected String doInBackground(IUploadCallback... callback) {
        if (fileItems == null || fileItems.isEmpty()) {
            if (callback.length > 0 && callback[0] != null) {
                callback[0].onFailure(0, 0, 0);
            }
            return null;
        }
        uploadCount = 0;
        uploadSuccessFiles.clear();
        for (UploadFile uploadFile : fileItems) {
            checkFile(uploadFile);
        }
        // Uploads finish on OSS callback threads, each counted under the task's lock, so completion is polled every 50 ms.
        while (true) {
            // The loop ends only after every item has produced exactly one increment, whether from
            // a success, a failure or a missing file.
            if (uploadCount == fileItems.size()) {
                break;
            }
            try {
                // An interrupt is logged and polling continues.
                Thread.currentThread().sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (callback.length > 0 && callback[0] != null) {
            if (uploadSuccessFiles == null || uploadSuccessFiles.isEmpty()) {
                callback[0].onFailure(0, 0, 0);
            } else {
                ArrayList<UploadFile> orderedFiles = new ArrayList<>();
                // Results are put back in input order by matching the local path, each input
                // taking one result. For example, inputs A, B, C with successes C, A give A, C,
                // and inputs A, A give both results of A.
                for (UploadFile uploadFile : fileItems) {
                    for (UploadFile uploaded: uploadSuccessFiles) {
                        if (TextUtils.equals(uploaded.getFile_path(), uploadFile.getFile_path())) {
                            orderedFiles.add(uploaded);
                            // Removing the match and breaking at once leaves the loop before the
                            // changed list is iterated again. It also stops one upload from being
                            // matched to two inputs.
                            uploadSuccessFiles.remove(uploaded);
                            break;
                        }
                    }
                }
                if (!orderedFiles.isEmpty()) {
                    callback[0].onSuccess(0, orderedFiles);
                } else {
                    callback[0].onFailure(0, 0, 0);
                }
            }
        }
        return null;
    }

    /**
     * Runs on doInBackground's thread and blocks on a GET. A file that is missing, already present
     * or failed is counted before returning; a started upload is counted later by its OSS
     * callback.
     */
    private void checkFile(UploadFile uploadFile) {
        try {
            final String name = uploadFile.getFile_name();
            final String file_path = uploadFile.getFile_path();
            File checkFile = new File(file_path);
            if (!checkFile.exists()) {
                onLocalFileMissed();
                return ;
            }
            // The object name is sent as a "path" query parameter appended to the check URL.
            String path = "&path=" + name;
            String api = ApiUtils.getApiFileCheck(path);
            Response response = OkHttpUtils.get().url(api).build().execute();

            if (response.isSuccessful()){
                String str = response.body().string();
                JSONObject jsonObject = new JSONObject(str);
                if (!MySingleton.showErrorCode(MyApplication.applicationContext, jsonObject)) {
                    if (jsonObject.has("exist")) {
                        // An "exist" of 0 starts an upload to the bucket and object name the
                        // server returns. Any other value counts as a success without uploading
                        // and keeps the input record.
                        if (jsonObject.optInt("exist") == 0) {
                            String bucket = jsonObject.optString("bucket");
                            String objectName = jsonObject.optString("name");
                            syncPutObjectFromLocalFile(bucket, objectName, file_path);
                        } else {
                            onUploadSuccess(uploadFile);
                        }
                    } else {
                        onUploadFailed();
                    }
                } else {
                    onUploadFailed();
                }
            }else {
                response.close();
                onUploadFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onUploadFailed();
        }
    }

    private void syncPutObjectFromLocalFile(final String bucket, final String name, final String file_path) {
        // Builds the shared AliOSS instance, and with it the static client, before the static
        // upload call uses it.
        AliOSS.getInstance(MyApplication.applicationContext);
        AliOSS.asyncPutObjectFromLocalFile(bucket, name, file_path, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                UploadFile uploadFile = new UploadFile();
                // The success record carries the server-assigned object name with the input's
                // local path. Ordering matches on the path, so callers receive the server name.
                uploadFile.setFile_name(name);
                uploadFile.setFile_path(file_path);
                onUploadSuccess(uploadFile);
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                onUploadFailed();
            }
        });
    }

    /**
     * Synchronized because results arrive both from this task's thread and from SDK callback
     * threads, and the ArrayList and counter must change together.
     */
    private synchronized void onUploadSuccess(UploadFile uploadFile) {
        uploadSuccessFiles.add(uploadFile);
        uploadCount++;
    }

    private synchronized void onLocalFileMissed() {
        uploadCount++;
    }

    private synchronized void onUploadFailed() {
        uploadCount++;
    }
}
