package com.pelvonor.chat.modules.chatroom.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.model.ZipConfig;
import com.yuyashuai.frameanimation.FrameAnimation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下载并解压帧动画 zip：包内为按名称排序的帧图片和 config.json（每帧时长、重复次数）
 */
public class ZipHelper {
    private static final String CONFIG_NAME = "config.json";
    private static ZipHelper instance;

    public interface OnDownLoadZipListener {
        void downloadSuccess(List<FrameAnimation.PathData> pathData, ZipConfig zipConfig);

        void fail();
    }

    private static class Result {
        List<FrameAnimation.PathData> pathData;
        ZipConfig config;
    }

    public static synchronized ZipHelper getInstance() {
        if (instance == null) {
            instance = new ZipHelper();
        }
        return instance;
    }

    public void downLoadZip(String url, final OnDownLoadZipListener listener) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.fail();
            }
            return;
        }
        final File zip = FileDownloader.cacheFile("zip", url, ".zip");
        FileDownloader.download(url, zip, new FileDownloader.Callback() {
            @Override
            public Object onDownloaded(File file) throws Exception {
                File dir = new File(file.getParentFile(), file.getName() + "_files");
                File config = findFile(dir, CONFIG_NAME);
                if (config == null) {
                    FileDownloader.unzip(file, dir);
                    config = findFile(dir, CONFIG_NAME);
                }
                if (config == null) {
                    throw new IOException("no " + CONFIG_NAME + " in " + file);
                }
                Result result = new Result();
                result.config = JSON.parseObject(readText(config), ZipConfig.class);
                result.pathData = new ArrayList<>();
                File[] frames = config.getParentFile().listFiles();
                Arrays.sort(frames);
                for (File frame : frames) {
                    String name = frame.getName().toLowerCase();
                    if (frame.isFile() && (name.endsWith(".png") || name.endsWith(".webp") || name.endsWith(".jpg"))) {
                        result.pathData.add(new FrameAnimation.PathData(frame.getAbsolutePath()));
                    }
                }
                return result;
            }

            @Override
            public void onSuccess(Object result) {
                if (listener != null) {
                    listener.downloadSuccess(((Result) result).pathData, ((Result) result).config);
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    listener.fail();
                }
            }
        });
    }

    private static File findFile(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isFile() && name.equals(f.getName())) {
                return f;
            }
        }
        for (File f : files) {
            if (f.isDirectory()) {
                File found = findFile(f, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } finally {
            in.close();
        }
    }
}
