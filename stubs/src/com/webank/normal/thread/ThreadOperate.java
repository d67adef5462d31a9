// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: runs work on the main thread.
package com.webank.normal.thread;

import android.os.Handler;
import android.os.Looper;

public final class ThreadOperate {
    private ThreadOperate() {
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
