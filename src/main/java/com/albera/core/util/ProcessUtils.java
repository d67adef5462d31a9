/*
 * Decides whether the current process is the app's main process. It first rules out isolated
 * processes, then checks that this process's name equals the package name.
 */
package com.albera.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    private static boolean isIsolated(Context context) {
        // From API 28 the platform reports isolation directly; before that, the code probes for
        // it.
        if (Build.VERSION.SDK_INT >= 28) {
            return Process.isIsolated();
        }
        // An isolated process may not list running processes, so a SecurityException from this
        // probe is taken to mean the process is isolated.
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getRunningAppProcesses();
            return false;
        } catch (SecurityException e) {
            return true;
        }
    }

    private static boolean isPackageProcess(Context context) {
        try {
            int pid = Process.myPid();
            String processName = "";
            ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
            if (processInfoList == null || processInfoList.isEmpty()) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
                if (process != null) {
                    if (process.pid == pid) {
                        processName = process.processName;
                        break;
                    }
                }
            }
            // If this pid is not in the list, processName stays empty and the result is false; a
            // secondary process named, say, "com.app:push" also fails because it differs from
            // "com.app".
            return processName.equals(context.getPackageName());
        } catch (Throwable e) {
            // ignore
        }
        // Any failure while looking up the process, caught above, also makes this method return
        // false.
        return false;
    }

    public static boolean isMainProcess(Context context) {
        if (!isIsolated(context)) {
            if (isPackageProcess(context)) {
                return true;
            }
        }
        return false;
    }
}
