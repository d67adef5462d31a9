/*
 * Scanner widget that stacks the camera surface and a viewfinder overlay aligned to the surface's
 * top and bottom, and starts with default options. The host must call onResume and onPause:
 * onResume sets up the camera with the current options and hands the new CameraManager to the
 * viewfinder, and onPause stops the camera. Decode results come back from CameraSurfaceView into
 * handleDecodeResult, which notifies the listener, beeps and draws the thumbnail. After a result,
 * scanning waits until restartPreviewAfter is called.
 */
package com.albera.core.widget.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ResultParser;

/**
 * 扫码控件
 *
 */
public class ScannerView extends RelativeLayout {

    private static final String TAG = ScannerView.class.getSimpleName();

    private CameraSurfaceView cameraSurfaceView;
    private ViewfinderView viewfinderView;

    /**
     * May be null; results still trigger the beep and the thumbnail.
     */
    private ScanResultListener resultListener;
    /**
     * Created lazily on the first result when a media resource is set, and keeps the resource id
     * it was created with.
     */
    private BeepVibrator beepVibrator;

    private ScannerOptions.Builder optionsBuilder;
    private ScannerOptions options;

    public ScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr);
    }

    public ScannerView setResultListener(ScanResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    /**
     * Takes effect at the next onResume, which is where setup and the viewfinder read the options.
     */
    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
    }
    @SuppressWarnings("SuspiciousNameCombination")
    private static void drawSegment(Canvas canvas, Paint paint, ResultPoint m, ResultPoint n, float scale) {
        if (m != null && n != null) {
            float mx = m.getX() * scale;
            float my = m.getY() * scale;
            float nx = n.getX() * scale;
            float ny = n.getY() * scale;
            canvas.drawLine(mx, my, nx, ny, paint);
        }
    }
    /**
     * Draws straight into the bitmap, so it must be mutable; the handler supplies a mutable copy.
     * Two points give a line, four points of a UPC-A or EAN-13 code give two lines, and any other
     * count gives one dot per non-null point.
     */
    private void drawResultPoints(Bitmap barcode, float scaleFactor, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(0xC099CC00);
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawSegment(canvas, paint, points[0], points[1], scaleFactor);
            } else if (points.length == 4 && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A
                    || rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
                // Special case -- draw two lines, for the barcode and metadata
                drawSegment(canvas, paint, points[0], points[1], scaleFactor);
                drawSegment(canvas, paint, points[2], points[3], scaleFactor);
            } else {
                paint.setStrokeWidth(10.0f);

                for (ResultPoint point : points) {
                    if (point != null) {
                        canvas.drawPoint(scaleFactor * point.getX(), scaleFactor * point.getY(), paint);
                    }
                }
            }
        }
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        cameraSurfaceView = new CameraSurfaceView(context, this);
        // A fixed id is needed because the viewfinder's layout rules refer to the surface by id.
        cameraSurfaceView.setId(android.R.id.list);
        addView(cameraSurfaceView);

        viewfinderView = new ViewfinderView(context, attrs);
        // Reads layout attributes from the same attribute set that was passed to ScannerView.
        LayoutParams params = new LayoutParams(context, attrs);
        params.addRule(ALIGN_TOP, cameraSurfaceView.getId());
        params.addRule(ALIGN_BOTTOM, cameraSurfaceView.getId());
        addView(viewfinderView, params);

        optionsBuilder = new ScannerOptions.Builder();
        // Default options let onResume and handleDecodeResult work before setScannerOptions is
        // ever called.
        options = optionsBuilder.build();
    }

    void startViewfinder() {
        viewfinderView.drawViewfinder();
    }

    void handleDecodeResult(Result rawResult, Bitmap barcode, float scaleFactor) {
        if (resultListener != null) {
            resultListener.onScanResult(rawResult, ResultParser.parseResult(rawResult), barcode);
        }

        // A media resource id of 0 turns off the beep and vibration.
        if (options.getMediaResId() != 0) {
            if (beepVibrator == null) {
                beepVibrator = new BeepVibrator(getContext());
                beepVibrator.setMediaResId(options.getMediaResId());
            }
            beepVibrator.playBeepSoundAndVibrate();
        }

        // The thumbnail appears only when the decoder supplied an image.
        if (barcode != null && options.isShowResultThumbnail()) {
            viewfinderView.drawResultBitmap(barcode);
            drawResultPoints(barcode, scaleFactor, rawResult);
        }
    }

    public void onPause() {
        // The camera is stopped first so that no new results arrive while the rest is being
        // paused.
        cameraSurfaceView.stop();

        if(beepVibrator != null)
            beepVibrator.close();

        viewfinderView.pause();
    }

    public void onResume() {
        // setup creates a new CameraManager, so the viewfinder must receive it after this call,
        // not before.
        cameraSurfaceView.setup(options);

        viewfinderView.setCameraManager(cameraSurfaceView.getCameraManager());
        viewfinderView.setScannerOptions(options);

        viewfinderView.setVisibility(options.isViewfinderHidden() ? GONE : VISIBLE);

        // Only a beeper that was already created on an earlier result is reloaded.
        if(beepVibrator != null)
            beepVibrator.reload();
    }

    public void restartPreviewAfter(long delayMS) {
        // Has no effect if the camera is not running.
        cameraSurfaceView.sendPreviewDelayed(delayMS);
    }

}
