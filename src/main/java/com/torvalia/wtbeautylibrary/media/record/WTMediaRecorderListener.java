/*
 * Reports a recording's start, its failure with a code and message, or its finish with the file,
 * the wall-clock start time and the time spent in milliseconds.
 */
package com.torvalia.wtbeautylibrary.media.record;

import java.io.File;

/**
 * 录制结果回调
 */
public interface WTMediaRecorderListener {
    void onRecordStarted(WTMediaRecorder recorder);

    void onRecordFailed(WTMediaRecorder recorder, int errorCode, String errorMessage);

    void onRecordFinished(WTMediaRecorder recorder, File file, long startTimeMills, long spentTimeMills);
}
