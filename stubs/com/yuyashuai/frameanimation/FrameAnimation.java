// Stand-in for the frame animation library (com.yuyashuai.frameanimation): its option types and
// the frame path holder.
package com.yuyashuai.frameanimation;

public class FrameAnimation {

    public enum ScaleType {
        FIT_XY, FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE
    }

    public enum RepeatMode {
        ONCE, INFINITE
    }

    /** One frame: a file path, or an asset path when fromAssets is true. */
    public static class PathData {
        public final String path;
        public final boolean fromAssets;

        public PathData(String path) {
            this(path, false);
        }

        public PathData(String path, boolean fromAssets) {
            this.path = path;
            this.fromAssets = fromAssets;
        }

        public String getPath() {
            return path;
        }
    }
}
