/*
 * Copies images, a bitmap or local files into the app cache under names derived from their
 * content, then queues them for upload through UploadFilesTaskManager. Each constructor sets one
 * source. doInBackground runs saveLocalFile on the worker thread, which fills dest_files with one
 * staged path and name per item, then turns those into UploadFile records and passes them to
 * addFiles with the first callback. A missing callback or any exception returns "failure", which
 * onPostExecute shows as a toast on the main thread. A staging failure with a callback present is
 * reported through onFailure instead.
 */
package com.pelvonor.chat.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileTask2 extends AsyncTask<IUploadCallback, Integer, String> {
    public static final String DEFAULT_PREFIX = "user";
    /**
     * Images picked by the user; each is compressed or copied.
     */
    private List<ImageItem> imgItems;
    private Bitmap imgBit;
    private List<String> localFileItems = new ArrayList<>();
    /**
     * Staged results filled by saveLocalFile, one per source item, in the order the items are
     * processed.
     */
    private ArrayList<ImageItem> dest_files = new ArrayList<>();
    /**
     * When true, local files are moved into the cache; when false they are copied and the original
     * stays.
     */
    private boolean need_delete = true;
    /**
     * First path segment of every generated name, and also the cache subfolder.
     */
    private String prefix = DEFAULT_PREFIX;

    public UploadFileTask2(List<ImageItem> imgItems) {
        this.imgItems = imgItems;
    }
    public UploadFileTask2(Bitmap imgBit) {
        this.imgBit = imgBit;
    }
    public UploadFileTask2(String file_path) {
        this.localFileItems.add(file_path);
    }
    public UploadFileTask2(String file_path, boolean need_delete) {
        this.localFileItems.add(file_path);
        this.need_delete = need_delete;
    }
    public UploadFileTask2(String prefix, String file_path) {
        this.prefix = prefix;
        this.localFileItems.add(file_path);
    }

    @Override
    protected void onPostExecute(String result) {
        // Only "failure" shows a toast. A null result means the files were queued or the callback
        // was already told of the failure.
        if ("failure".equals(result)) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "上传失败");
        }
    }

    @Override
    protected String doInBackground(IUploadCallback... callback) {
        try {
            boolean ok = saveLocalFile();
            if (ok) {
                ArrayList<UploadFile> uploadFileTasks = new ArrayList<>();
                for (int i = 0; i < dest_files.size(); i++) {
                    UploadFile uploadFile = new UploadFile();
                    uploadFile.setFile_path(dest_files.get(i).path);
                    uploadFile.setFile_name(dest_files.get(i).name);
                    uploadFileTasks.add(uploadFile);
                }
                // Without a callback the staged files are never queued.
                if (callback.length > 0 && callback[0] != null) {
                    UploadFilesTaskManager.getInstance().addFiles(uploadFileTasks, callback[0]);
                } else {
                    return "failure";
                }
            } else {
                if (callback.length > 0 && callback[0] != null) {
                    callback[0].onFailure(0, 0, 0);
                } else {
                    return "failure";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "failure";
        }
        return null;
    }

    private boolean saveLocalFile() {
        try {
            if (imgItems != null && imgItems.size() > 0) {
                for (int i = 0; i < imgItems.size(); i++) {
                    // The name is computed from the source before it is copied or moved, because
                    // getFileName reads the source's length and hash.
                    String fileName = getFileName(prefix, imgItems.get(i).path);
                    String tmpPath = AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder(prefix);
                    File file = new File(tmpPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String newPath = AppHelper.getLBImgCachePathDir() + File.separator + fileName;
                    // Files over 1 MiB (1048576 bytes) are recompressed into the cache, and
                    // smaller ones are copied byte for byte. For example, a 2000000-byte photo is
                    // compressed and a 500000-byte one is copied.
                    if (UploadFileTask2.getFileSize(imgItems.get(i).path) > 1024 * 1024) {
                        ImageUtils.compressAndGenImage(imgItems.get(i).path, newPath, false);
                    } else {
                        FileUtils.copyFile(imgItems.get(i).path, newPath);
                    }
                    dest_files.add(new ImageItem(newPath, fileName, System.currentTimeMillis()));
                }
            }
            if (imgBit != null) {
                String fileName = getFileName(prefix, imgBit);
                String tmpPath = AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder(prefix);
                File file = new File(tmpPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String newPath = AppHelper.getLBImgCachePathDir() + File.separator + fileName;
                // The bitmap is written first, then compressed in place if the written file
                // exceeds 1 MiB.
                FileUtils.saveBitToLocal(imgBit, newPath);
                if (UploadFileTask2.getFileSize(newPath) > 1024 * 1024) {
                    ImageUtils.compressAndGenImage(newPath, newPath, false);
                }
                dest_files.add(new ImageItem(newPath, fileName, System.currentTimeMillis()));
            }
            if (localFileItems != null && localFileItems.size() > 0) {
                for (int i = 0; i < localFileItems.size(); i++) {
                    String fileName = getFileName(prefix, localFileItems.get(i));
                    String ext = FileUtils.getExtension(localFileItems.get(i));
                    String tmpPath = AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder(prefix);
                    File file = new File(tmpPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    //判断后缀名
                    String newPath = AppHelper.getLBImgCachePathDir() + File.separator + fileName;
                    // An "mp4" extension in any case sends the file to the video cache directory.
                    // Every other type goes to the image cache directory.
                    if (ext != null && ext.toLowerCase().equals("mp4")) {
                        String videoTmpPath = AppHelper.getLBVideoCachePathDir() + File.separator + getTempFolder(prefix);
                        File videoFile = new File(videoTmpPath);
                        if (!videoFile.exists()) {
                            videoFile.mkdirs();
                        }
                        newPath = AppHelper.getLBVideoCachePathDir() + File.separator + fileName;
                    }
                    if (need_delete) {
                        //移动文件
                        File oldFile = new File(localFileItems.get(i));
                        File newFile = new File(newPath);
                        // A rename moves the file in one step. If it fails, the file is copied and
                        // the original is deleted only when the copy succeeded.
                        if (!oldFile.renameTo(newFile) && FileUtils.copyFile(localFileItems.get(i), newPath)) {
                            oldFile.delete();
                        }
                    } else {
                        //复制文件
                        FileUtils.copyFile(localFileItems.get(i), newPath);
                    }
                    dest_files.add(new ImageItem(newPath, fileName, System.currentTimeMillis()));
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds "<prefix>/<userId>/<ext>_<length>_<md5_file_100KB hash>.<ext>", so the same file from
     * the same user always maps to the same name. For example, a 52340-byte "a.jpg" gives
     * "user/<id>/jpg_52340_<hash>.jpg". A file with no extension gets "unknown" in its name and no
     * suffix.
     */
    public static String getFileName(String prefix, String filePath) {
        File file = new File(filePath);
        String ext = FileUtils.getExtension(file.getName());
        if (ext != null && !ext.isEmpty()) {
            return getTempFolder(prefix) + File.separator + ext + "_" + file.length() + "_" + OtherUtils.md5_file_100KB(file) + "." + ext;
        } else {
            return getTempFolder(prefix) + File.separator + "unknown" + "_" + file.length() + "_" + OtherUtils.md5_file_100KB(file);
        }
    }

    private static String getFileName(String prefix, Bitmap bitmap) {
        // The name comes from the text of bitmap.toString(), not from pixel data, and has no file
        // extension.
        return getTempFolder(prefix) + File.separator + "png" + "_" + bitmap.toString().length() + "_" + OtherUtils.md5_string_100KB(bitmap.toString());
    }

    /**
     * File.length returns 0 for a missing file, so a missing source counts as under the
     * compression threshold.
     */
    private static long getFileSize(String filePath) {
        File file = new File(filePath);
        return file.length();
    }

    /**
     * For example, prefix "user" with user id 42 gives "user/42".
     */
    private static String getTempFolder(String prefix) {
        return prefix + File.separator + PreferenceManager.getInstance().getUserId();
    }
}
