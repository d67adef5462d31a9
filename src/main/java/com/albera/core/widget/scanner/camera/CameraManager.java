package com.albera.core.widget.scanner.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.albera.core.widget.scanner.ScannerOptions;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理: opens the back camera, shows its preview on the surface and hands single preview frames
 * to the decoder.
 */
public final class CameraManager {

    // Larger previews cost decode time and give nothing for a code held in front of the camera.
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private final Context context;
    private final ScannerOptions options;

    private Camera camera;
    private Point previewSize;
    private int displayOrientation;
    private boolean previewing;
    private boolean previewOnly;

    // The frame as the viewfinder draws it, in the viewfinder's coordinates, and that view's size.
    private volatile Rect framingRect;
    private volatile Point viewSize;

    public CameraManager(Context context, ScannerOptions options) {
        this.context = context;
        this.options = options;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            throw new IOException("No camera");
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        Camera.getCameraInfo(id, info);
        Camera theCamera = Camera.open(id);
        if (theCamera == null) {
            throw new IOException("Camera " + id + " cannot be opened");
        }
        try {
            Camera.Parameters parameters = theCamera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes(), parameters.getPreviewSize());
            parameters.setPreviewSize(size.width, size.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            theCamera.setParameters(parameters);

            displayOrientation = displayOrientation(info);
            theCamera.setDisplayOrientation(displayOrientation);
            theCamera.setPreviewDisplay(holder);
            previewSize = new Point(size.width, size.height);
        } catch (IOException | RuntimeException e) {
            theCamera.release();
            throw e;
        }
        camera = theCamera;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * True shows the preview without handing frames to the decoder.
     */
    public synchronized void setPreviewMode(boolean previewOnly) {
        this.previewOnly = previewOnly;
    }

    /**
     * The next preview frame goes to the handler as message {@code what}: obj is the NV21 data,
     * arg1 and arg2 its width and height.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing || previewOnly || handler == null) {
            return;
        }
        final Point size = previewSize;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
            }
        });
    }

    public boolean isFullScreenMode() {
        return options.isScanFullScreen();
    }

    /** The preview size in the camera's own orientation (landscape on phones), or null before opening. */
    public synchronized Point getPreviewSize() {
        return previewSize;
    }

    /** Set by the viewfinder, which centres the frame in a view of the given size. */
    public void setFramingRect(Rect frame, int viewWidth, int viewHeight) {
        framingRect = new Rect(frame);
        viewSize = new Point(viewWidth, viewHeight);
    }

    /**
     * The frame's data, or the whole frame in full-screen mode or while the viewfinder has not been
     * laid out.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect crop = options.isScanFullScreen() ? null : framingRectInPreview(width, height);
        if (crop == null) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, crop.left, crop.top, crop.width(), crop.height(), false);
    }

    /**
     * Maps the frame onto the preview data. The preview is turned by the display orientation, so at 90
     * or 270 degrees the view's y runs along the data's x. The frame is centred, which makes the
     * direction of the turn irrelevant.
     */
    private Rect framingRectInPreview(int width, int height) {
        Rect frame = framingRect;
        Point view = viewSize;
        if (frame == null || view == null || view.x == 0 || view.y == 0) {
            return null;
        }
        boolean turned = displayOrientation % 180 != 0;
        Rect r = turned ? new Rect(frame.top, frame.left, frame.bottom, frame.right) : new Rect(frame);
        int viewW = turned ? view.y : view.x;
        int viewH = turned ? view.x : view.y;
        Rect crop = new Rect(r.left * width / viewW, r.top * height / viewH,
                r.right * width / viewW, r.bottom * height / viewH);
        return crop.intersect(0, 0, width, height) && !crop.isEmpty() ? crop : null;
    }

    /** The supported size closest to the screen's aspect ratio, the largest among equals. */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes, Camera.Size fallback) {
        if (sizes == null || sizes.isEmpty()) {
            return fallback;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenRatio = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            if (pixels > MAX_PREVIEW_PIXELS) {
                continue;
            }
            float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - screenRatio);
            if (best == null || diff < bestDiff - 0.01f
                    || (diff < bestDiff + 0.01f && pixels > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best != null ? best : fallback;
    }

    private int displayOrientation(Camera.CameraInfo info) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
