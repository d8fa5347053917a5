package com.pelvonor.chat;

import com.pelvonor.common.log.Log;

/**
 * Last stop for uncaught exceptions: logs the stack trace, then hands over to the system's own
 * handler, which ends the process.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "DefaultExceptionHandler";
    private static Thread.UncaughtExceptionHandler systemHandler;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public DefaultExceptionHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Activities install a new instance each time; keep the system's handler, not ours.
        if (systemHandler == null && !(current instanceof DefaultExceptionHandler)) {
            systemHandler = current;
        }
        defaultHandler = systemHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName() + ": " + android.util.Log.getStackTraceString(ex));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
