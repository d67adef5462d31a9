// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: dp and sp to pixels.
package com.wordplat.ikvstockchart.compat;

import android.content.Context;
import android.util.TypedValue;

public final class SizeUtils {
    private SizeUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
