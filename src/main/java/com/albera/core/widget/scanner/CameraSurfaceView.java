/*
 * Hosts the camera preview surface and connects it to decoding. ScannerView calls setup on resume,
 * which creates a fresh CameraManager and starts the camera either at once or when surfaceCreated
 * arrives. startCamera opens the driver and creates a ScannerViewHandler, which starts the preview
 * and the decode thread and reports back through DecodeCallback; those callbacks are forwarded to
 * ScannerView. stop, called on pause, quits the handler before closing the driver.
 */
package com.albera.core.widget.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.albera.core.widget.scanner.camera.CameraManager;

import java.io.IOException;

class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, ScannerViewHandler.DecodeCallback {

    /**
     * True between surfaceCreated and surfaceDestroyed; setup checks it to decide whether to start
     * the camera now or wait for the callback.
     */
    private boolean hasSurface;

    private ScannerView scannerView;
    private CameraManager cameraManager;

    private ScannerViewHandler handler;
    private ScannerOptions options;

    private static final String TAG = CameraSurfaceView.class.getSimpleName();
    /**
     * Passed to the camera manager each time the driver is opened.
     */
    private boolean previewMode = false;

    CameraSurfaceView(Context context,ScannerView scannerView) {
        super(context);
        this.scannerView = scannerView;
        hasSurface = false;
    }

    /**
     * Does nothing if the camera is already open. Failures to open are logged, and the handler
     * stays null and no decoding starts.
     */
    private void startCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // This early return keeps a second start request from reopening a driver that is already
        // running.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // The preview size is known only once the driver is open, so the view is measured
            // again to take on the preview's aspect ratio.
            requestLayout();
            cameraManager.setPreviewMode(previewMode);
            // setup resets the handler to null, so each setup produces exactly one handler, and
            // with it one decode thread.
            if (handler == null) {
                handler = new ScannerViewHandler(options, cameraManager, this);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
    }

    @Override
    public void onPreviewReady() {
        scannerView.startViewfinder();
    }

    @Override
    public void onBarcodeDecoded(Result rawResult, Bitmap barcode, float scaleFactor) {
        scannerView.handleDecodeResult(rawResult, barcode, scaleFactor);
    }

    CameraManager getCameraManager() {
        return cameraManager;
    }


    //停止相机检测任务
    void stop() {

        // The handler is quit first because quitSynchronously stops the preview through the camera
        // manager. Nulling it makes later sendPreviewDelayed calls do nothing and lets the next
        // start create a new handler.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        if (this.cameraManager != null) {
            this.cameraManager.closeDriver();
        }
    }

    //注册callback，创建cameraManger
    void setup(ScannerOptions scannerOptions) {
        // A new CameraManager is built on each call, so any holder of the previous manager must be
        // handed the new one.
        this.options = scannerOptions;
        this.cameraManager = new CameraManager(getContext(), options);
        handler = null;
        SurfaceHolder surfaceHolder = getHolder();
        if (hasSurface) {
            // The surface already exists, so surfaceCreated() won't be called; init the camera here.
            startCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        }
    }

    void sendPreviewDelayed(long delayMS) {
        // Does nothing when the camera failed to open or has been stopped.
        if (this.handler != null)
            this.handler.sendEmptyMessageDelayed(0, delayMS);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = SurfaceView.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = SurfaceView.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        //保持比例，宽高拉伸
        boolean isFullScreenModel = true;
        if (this.cameraManager != null) {
            isFullScreenModel = this.cameraManager.isFullScreenMode();
            // The view grows in one dimension to match the preview's y:x ratio and cover the
            // measured area. With a preview of 1920x1080 in a 1080x2340 view, 1080/2340 = 0.46 is
            // below 0.5625, so the width becomes 2340/1.778 + 0.5, or 1316. In a 1200x1600 view,
            // the height becomes 1200/0.5625 + 0.5, or 2133.
            if (isFullScreenModel && this.cameraManager.getPreviewSize() != null) {
                Point point = this.cameraManager.getPreviewSize();
                float pHeight = point.y * 1f / point.x;
                float newWidth = ((float) width) * 1f / ((float) height);
                if (newWidth < pHeight) {
                    width = (int) ((float) height / (((float) point.x) * 1f / ((float) point.y)) + 0.5F);
                } else {
                    height = (int) ((float) width / pHeight + 0.5F);
                }
            }
        }

        // When there is no camera manager yet, this flag stays true and the default sizes are
        // applied exactly.
        if (isFullScreenModel) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a repeated callback starting the camera twice.
        if (!this.hasSurface) {
            this.hasSurface = true;
            this.startCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Destroying the surface does not close the camera; only stop does that. Removing the
        // callback makes the next setup register it again.
        this.hasSurface = false;
        if (!false && holder != null) {
            holder.removeCallback(this);
        }
    }
}
