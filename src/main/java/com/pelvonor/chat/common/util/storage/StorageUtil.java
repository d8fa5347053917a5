package com.pelvonor.chat.common.util.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;

/**
 * Free space checks on external storage.
 */
public class StorageUtil {

    /**
     * True when external storage is mounted and has the space fileType needs. With tip, a toast
     * says why not.
     */
    public static boolean hasEnoughSpaceForWrite(Context context, StorageType fileType, boolean tip) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (tip) {
                ToastUtils.getInstance().showToast(context, "没有SD卡，无法存储");
            }
            return false;
        }
        long available = getAvailableBytes(Environment.getExternalStorageDirectory());
        if (available < fileType.getStorageMinSize()) {
            if (tip) {
                ToastUtils.getInstance().showToast(context, "存储空间不足");
            }
            return false;
        }
        return true;
    }

    private static long getAvailableBytes(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }
}
