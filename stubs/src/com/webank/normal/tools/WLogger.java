// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: its log, written to the platform log.
package com.webank.normal.tools;

import android.util.Log;

public final class WLogger {
    private WLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
