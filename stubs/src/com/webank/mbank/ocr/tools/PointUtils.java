// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: distance between points.
package com.webank.mbank.ocr.tools;

import android.graphics.Point;

public final class PointUtils {
    private PointUtils() {
    }

    public static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
