// Stand-in for GestureLockView (com.wangnan.library), which no registry serves: dp to pixels.
package com.wangnan.library.util;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
