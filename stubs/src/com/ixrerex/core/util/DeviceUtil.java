// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves.
package com.ixrerex.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    /** Whether the app is a debuggable build. */
    public static boolean isDebug(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
