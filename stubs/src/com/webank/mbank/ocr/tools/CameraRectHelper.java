// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: the card guide frame on the screen
// (centred, 80% of the width, in the card's 85.6:54 shape) and the same frame in the camera preview, which is
// turned a quarter from the screen. The camera is not here: its preview size is taken as 1280x720.
package com.webank.mbank.ocr.tools;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class CameraRectHelper {
    private final Point screen;

    private CameraRectHelper(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screen = new Point(dm.widthPixels, dm.heightPixels);
    }

    public static CameraRectHelper getInstance(Context context) {
        return new CameraRectHelper(context);
    }

    public Point getScreenResolution() {
        return new Point(screen);
    }

    public Point getCameraResolution() {
        return new Point(1280, 720);
    }

    public Rect getIdCardFrameRect(Point screenSize) {
        int width = screenSize.x * 4 / 5, height = width * 54 / 86;
        int left = (screenSize.x - width) / 2, top = (screenSize.y - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    public Rect getBankCardFrameRect(Point screenSize) {
        return getIdCardFrameRect(screenSize);
    }

    public Rect getIdCardPreviewRect(float scaleX, float scaleY) {
        Rect frame = getIdCardFrameRect(screen);
        return new Rect((int) (frame.top / scaleY), (int) (frame.left / scaleX), (int) (frame.bottom / scaleY), (int) (frame.right / scaleX));
    }

    public Rect getBankCardPreviewRect(float scaleX, float scaleY) {
        return getIdCardPreviewRect(scaleX, scaleY);
    }
}
