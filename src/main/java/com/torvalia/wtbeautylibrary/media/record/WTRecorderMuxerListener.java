/*
 * Lets the muxer report that it started, that it finished writing a file, or that it failed.
 */
package com.torvalia.wtbeautylibrary.media.record;

import java.io.File;

interface WTRecorderMuxerListener {
    void onMuxerStarted();

    void onMuxerFinished(File file);

    void onErrorHappen(String msg);
}
