/*
 * Shared download engine for room effect assets, used by ResourceHelper and WebpHelper. cacheFile
 * picks a stable local name per URL. download runs on a two-thread pool: it fetches only if the
 * cached file is missing or empty, then lets the caller's onDownloaded process the file on that
 * same background thread. The outcome is posted to the main thread as onSuccess or onFail. fetch
 * writes to a ".tmp" file and renames it into place. unzip extracts only entries whose canonical
 * path stays under the target directory.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.os.Handler;
import android.os.Looper;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 房间动画资源的下载：文件按 URL 缓存在 App 的缓存目录，下载在后台线程，结果回到主线程
 */
class FileDownloader {

    interface Callback {
        /**
         * 在后台线程处理下载好的文件（如解压），返回交给 onSuccess 的结果；抛异常即失败
         */
        Object onDownloaded(File file) throws Exception;

        void onSuccess(Object result);

        void onFail();
    }

    /**
     * One client, pool and handler are shared by every download; with two threads, at most two
     * downloads run at a time and the rest queue.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the directory under the app cache if needed; the result of mkdirs is not checked
     * here.
     */
    static File cacheDir(String name) {
        File dir = new File(MyApplication.applicationContext.getCacheDir(), name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 缓存文件名：URL 的 hash 加原扩展名
     */
    static File cacheFile(String dirName, String url, String defaultExt) {
        String ext = defaultExt;
        // The extension is taken only if the last dot comes after the last slash and spans at most
        // 6 characters including the dot. "img/car.webp" keeps ".webp". "a.b/c" and "x/y.abcdefg"
        // fall back to defaultExt.
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        if (dot > slash && url.length() - dot <= 6) {
            ext = url.substring(dot);
        }
        // The same URL always maps to the same file name, and this is what makes the cache hit in
        // download work.
        return new File(cacheDir(dirName), Integer.toHexString(url.hashCode()) + ext);
    }

    static void download(final String path, final File dest, final Callback callback) {
        final String url = OtherUtils.getFileUrl(path);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    // A non-empty file at dest counts as already downloaded, and the network is
                    // skipped.
                    if (!dest.isFile() || dest.length() == 0) {
                        fetch(url, dest);
                    }
                    result = callback.onDownloaded(dest);
                } catch (Exception e) {
                    e.printStackTrace();
                    dest.delete();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail();
                        }
                    });
                    return;
                }
                final Object r = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(r);
                    }
                });
            }
        });
    }

    private static void fetch(String url, File dest) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("download failed: " + response.code() + " " + url);
            }
            // Writing to a ".tmp" sibling first means dest only appears once the copy has finished
            // and the rename succeeds.
            File tmp = new File(dest.getPath() + ".tmp");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(dest)) {
                throw new IOException("rename failed: " + dest);
            }
        } finally {
            // Closing the response releases the connection, even when the status check or the copy
            // throws.
            response.close();
        }
    }

    static void unzip(File zip, File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("mkdirs failed: " + dir);
        }
        // The trailing separator makes the prefix test reject sibling paths such as "dir2" for
        // "dir".
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // An entry whose resolved path lands outside dir, for example "../x", aborts the
                // whole extraction with an IOException.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries can come before their directory entries, so parent folders are created
                // on demand.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // ZipInputStream reads stop at the end of the current entry, so each copy
                    // writes exactly one file.
                    copy(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream; a read into a non-empty buffer blocks until at least
        // one byte is available, so the loop ends only at end of input.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
