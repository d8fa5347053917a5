/*
 * Describes one picked image: its source path, its name and the cache file that holds the filtered
 * copy, which starts as the filter cache directory joined with the name.
 */
package com.pelvonor.chat.modules.imagepicker.filter.model;

import com.pelvonor.chat.modules.imagepicker.ImagePicker;

import java.io.File;
import java.io.Serializable;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ImageModel implements Serializable {

    public String path;//原图路径
    public String name;//名称
    public String filterPath;//滤镜后的路径
    private GPUImageFilter filter;//滤镜

    public ImageModel(String path, String imgName) {
        this.path = path;
        this.name = imgName;
        this.filterPath = ImagePicker.getImageFilterCachePathDir() + File.separator + imgName;
    }

    public String getName() {
        return name;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        // Prepending the millisecond clock gives each filter change a new file name instead of
        // reusing the previous one.
        filterPath = ImagePicker.getImageFilterCachePathDir() + File.separator + System.currentTimeMillis() + name;
    }

}
