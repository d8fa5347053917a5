/*
 * Wraps an Alibaba Cloud OSS client as a single shared instance for uploading and downloading
 * objects. The credential provider asks the app's server to sign each request through getSign.
 * getInstance therefore has to be called with a non-null context before the static upload method
 * reads the static oss field. Uploads run asynchronously and send progress through UserHelper at
 * most once per 100 ms. Downloads either block the caller while streaming to a file with
 * percentage progress and a stop flag, or run asynchronously and copy the stream inside the SDK
 * callback. Results go to a FileDownloadManager.DownloadListener or an OSSCompletedCallback.
 */
package com.pelvonor.chat.task;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.emoji.FileUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.OkHttp3Stack;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

public class AliOSS {
    /**
     * Shared client built by initOSS. The static upload method reads it, so it stays null until a
     * getInstance call has constructed the instance.
     */
    private static OSS oss;
    private static AliOSS instance;
    /**
     * Holds the first non-null context passed to getInstance, and later contexts are ignored.
     * initOSS and getSign both dereference it, so the call that creates the instance must pass a
     * non-null context.
     */
    private static Context context;

    /**
     * Checked between chunks in getObjectSample. It is set by stopAll and cleared at the start of
     * each getObjectSample call.
     */
    private boolean bStop;

    /**
     * Time of the last upload progress notification. Because it is static, all uploads share one
     * throttle, and each new asyncPutObjectFromLocalFile call resets it.
     */
    private static long time = System.currentTimeMillis();

    /**
     * Creates the instance and its OSS client on the first call and returns the same object
     * afterwards.
     */
    public static AliOSS getInstance(Context mContext) {
        if (context == null && mContext != null) {
            context = mContext;
        }
        if (instance == null) {
            instance = new AliOSS();
        }
        return instance;
    }

    private AliOSS() {
        initOSS();
    }

    public void initOSS(){
        // The SDK passes each request's string-to-sign here, and getSign fetches the signature
        // from the app's server, so the client is built without an access key.
        OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return getSign(content);
            }
        };

        // The endpoint is a setting; with an IP endpoint the SDK sends ipWithHeader as the Host.
        String endpoint = System.getProperty("chat.oss_endpoint", "https://oss-cn-shanghai.aliyuncs.com");
        ClientConfiguration conf = new ClientConfiguration();
        // For the default endpoint the encoded authority is "oss-cn-shanghai.aliyuncs.com", that
        // is, the host plus any port, with no scheme or path.
        conf.setIpWithHeader(Uri.parse(endpoint).getEncodedAuthority());
        oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
    }

    /**
     * Blocks on a network POST of the content to the file-sign API and returns the response's
     * "data" field. It returns "" when the HTTP call fails, when showErrorCode flags the JSON, or
     * on any exception, so the SDK then signs with an empty string.
     */
    private String getSign(String content) {
        String sign = "";
        String api = ApiUtils.getApiFileSign();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("content", content);

            OkHttp3Stack okHttp3Stack = new OkHttp3Stack(context, new OkHttpClient());
            Response response = okHttp3Stack.doSSLPost(api, params);
            if (response.isSuccessful()){
                String str = new String(response.body().bytes());
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        sign = jsonObject.getString("data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else {
                // The successful branch reads the whole body through bytes(), which consumes it,
                // so only failed responses are closed here.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Only affects a getObjectSample that is already running. The next getObjectSample clears the
     * flag, so a stop requested beforehand is lost.
     */
    public void stopAll() {
        bStop = true;
    }

    /**
     * Starts an asynchronous upload of file_path under the object key name and returns at once.
     * completedCallback receives the outcome from the SDK.
     */
    public static void asyncPutObjectFromLocalFile(final String bucket, final String name, final String file_path, final OSSCompletedCallback completedCallback) {
        final PutObjectRequest put = new PutObjectRequest("huakui", name, file_path);

        ObjectMetadata metadata = new ObjectMetadata();
        // The value is the current Unix time in seconds minus 600, which is ten minutes before the
        // upload starts.
        metadata.addUserMetadata("x-oss-expires", String.valueOf((System.currentTimeMillis() / 1000) - 600));
        put.setMetadata(metadata);

        time = System.currentTimeMillis();
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Notifies only when at least 100 ms have passed since the last notification. For
                // example, callbacks at 30, 90 and 130 ms after the start produce one notification
                // at 130 ms, so the final chunk may go unreported.
                if ((System.currentTimeMillis() - time) >= 100) {
                    time = System.currentTimeMillis();
                    //发送上传进度通知
                    UserHelper.getInstance().sendFileUploadProgressReceive(FileUtil.getFileNameFromPath(file_path), currentSize, totalSize);
                }
            }
        });

        oss.asyncPutObject(put, completedCallback);
    }

    /**
     * Instance variant with no metadata and no progress notifications.
     */
    public void asyncPutObjectFromFile(String objectKey, String localPath, OSSCompletedCallback completedCallback) {
        final PutObjectRequest put = new PutObjectRequest("huakui", objectKey, localPath);
        oss.asyncPutObject(put, completedCallback);
    }

    /**
     * Blocks the calling thread until the whole object has been read. The local file at savePath is
     * written, truncating any existing file.
     */
    public void getObjectSample(String objectKey, String savePath, FileDownloadManager.DownloadListener downloadListener) {
        // Reset before reading, so a stopAll issued before this call does not cancel this
        // download.
        bStop = false;
        GetObjectRequest get = new GetObjectRequest("huakui", objectKey);

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        GetObjectResult getResult = null;
        try {
            // Synchronous request, so the caller's thread waits for the response before any bytes
            // are read.
            getResult = oss.getObject(get);
            Log.d("Content-Length", "" + getResult.getContentLength());

            inputStream = getResult.getObjectContent();
            long totalSize = getResult.getContentLength();

            // 写入本地文件出错时通知下载失败
            try {
                byte[] buffer = new byte[2048];
                int len;
                long readSize = 0l;
                File newFile = new File(savePath);
                // This check is only logged; FileOutputStream below creates or truncates the file
                // either way.
                boolean exists = newFile.exists();
                if (exists) {
                    Log.e("AliOSS", "file is exists");
                } else {
                    Log.e("AliOSS", "file is not exists");
                }
                outputStream = new FileOutputStream(newFile);
                while ((len = inputStream.read(buffer)) != -1) {
                    // The check runs only after a chunk has been read, so a stop takes effect on
                    // the next chunk and that chunk is not written.
                    if (bStop) {
                        // Stopping is reported through onDownloadFailed, and the file holds only
                        // the bytes written so far.
                        throw new IOException("download stopped");
                    }

                    // 处理下载的数据
                    Log.d("asyncGetObjectSample", "read length: " + len);
                    outputStream.write(buffer, 0, len);

                    readSize += len;
                    // Truncates to a whole percent. For example, 1500 of 4096 bytes gives 36.6,
                    // which becomes 36. An empty object returns -1 on the first read, so this line
                    // never runs for it.
                    int progress = (int) (((float) readSize * 1.0f / (float) totalSize) * 100);
                    downloadListener.onDownloadProgress(progress);
                }
                Log.d("asyncGetObjectSample", "download success.");
                // Success is reported before the streams are closed in the finally block.
                downloadListener.onDownloadSuccess();

                // 获取文件类型
                if (getResult != null) {
                    Log.d("ContentType", getResult.getMetadata().getContentType());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Write errors and the stop exception are caught here, so they yield exactly one
                // onDownloadFailed and never reach the outer catches.
                downloadListener.onDownloadFailed();
            }
        } catch (ClientException clientExcepion) {
            // 本地异常如网络异常等
            clientExcepion.printStackTrace();
            // The outer catches handle failures of getObject itself, before any file is opened.
            downloadListener.onDownloadFailed();
        } catch (ServiceException serviceException) {
            // 服务异常
            Log.e("RequestId", serviceException.getRequestId());
            Log.e("ErrorCode", serviceException.getErrorCode());
            Log.e("HostId", serviceException.getHostId());
            Log.e("RawMessage", serviceException.getRawMessage());
            downloadListener.onDownloadFailed();
        } catch (Exception e) {
            e.printStackTrace();
            downloadListener.onDownloadFailed();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns immediately. On success it copies the stream to saveFilePath inside the SDK
     * callback, overwriting any existing file, with no progress reports and no stop check.
     */
    public void getObjectSampleFromFile(String file_name, final String saveFilePath, final FileDownloadManager.DownloadListener downloadListener) {
        GetObjectRequest get = new GetObjectRequest("huakui", file_name);
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = result.getObjectContent();

                    byte[] buffer = new byte[1024];
                    int len;
                    outputStream = new FileOutputStream(saveFilePath);
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    downloadListener.onDownloadSuccess();
                } catch (IOException e) {
                    e.printStackTrace();
                    downloadListener.onDownloadFailed();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }

            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                // Either exception may be null, and the listener is told of failure once whatever
                // their combination.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }

                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                downloadListener.onDownloadFailed();
            }
        });
    }

}
