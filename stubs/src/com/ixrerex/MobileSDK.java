// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: the permission and
// device checks the SDK makes before a scan. The scan needs the camera.
package com.ixrerex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MobileSDK {
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA};

    public static boolean hasAllRequiredPermissions(Activity activity) {
        return getMissingPermissions(activity).length == 0;
    }

    public static String[] getMissingPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String p : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        return missing.toArray(new String[0]);
    }

    /** Whether an su binary is on the usual paths. */
    public static boolean isRooted(Context context) {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }
}
