// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: the screen's
// orientation and whether the device is a tablet.
package com.ixrerex.core.util;

import android.content.Context;
import android.content.res.Configuration;

public class RotationManager {
    private final Context context;

    public RotationManager(Context context) {
        this.context = context;
    }

    public boolean isScreenLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isTablet() {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
