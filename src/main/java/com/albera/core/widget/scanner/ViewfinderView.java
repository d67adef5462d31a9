/*
 * Draws the scanner overlay over the camera preview and tells the CameraManager where the frame
 * sits, so that, unless scanning full screen, the decoder crops each preview frame to it. Options
 * must be set before anything is drawn. drawViewfinder starts a self-repeating redraw of the frame
 * area that moves the laser line. drawResultBitmap replaces the line with the found image, and
 * pause lets the loop end after its next draw.
 */
package com.albera.core.widget.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.albera.core.widget.scanner.camera.CameraManager;

/**
 * 扫码取景框: a frame centred in the view, with corners, a dark mask around it, a laser line moving
 * down it while scanning, a tip under it, and the result's image in it once a code is found.
 */
final class ViewfinderView extends View {

    private static final long FRAME_DELAY = 16L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();

    private CameraManager cameraManager;
    // The manager that was last told where the frame is.
    private CameraManager reportedTo;
    private ScannerOptions options;
    private Bitmap resultBitmap;
    /**
     * Together with resultBitmap, decides whether onDraw moves the laser and schedules another
     * draw.
     */
    private boolean scanning;
    private int laserOffset;

    ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    void setScannerOptions(ScannerOptions options) {
        this.options = options;
        invalidate();
    }

    /** Clears the result's image and starts the laser line. */
    void drawViewfinder() {
        resultBitmap = null;
        scanning = true;
        invalidate();
    }

    /** Shows the found code's image in the frame and stops the laser line. */
    void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    /** Stops the laser line until drawViewfinder. */
    void pause() {
        // Asks for no redraw itself; a draw already scheduled still runs once, sees the flag off
        // and schedules no more.
        scanning = false;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (options == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Sizes come from options in dp and are clamped to the view: a 200 dp frame at density 3
        // is 600 px, and a 480 px wide view gives a 480 px width.
        int frameWidth = Math.min(width, (int) dp(options.getFrameWidth()));
        int frameHeight = Math.min(height, (int) dp(options.getFrameHeight()));
        // Centres the frame: a 1080 by 1920 view and a 600 px frame give left 240 and top 660.
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        // Reports only on a change of geometry or of manager, so a manager set after layout still
        // learns the frame on the next draw.
        if (frame.left != left || frame.top != top || frame.width() != frameWidth
                || frame.height() != frameHeight || reportedTo != cameraManager) {
            frame.set(left, top, left + frameWidth, top + frameHeight);
            // The decoder crops the preview to what this frame covers.
            if (cameraManager != null) {
                cameraManager.setFramingRect(frame, width, height);
            }
            reportedTo = cameraManager;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(options.getMaskAlpha(), 0, 0, 0));
        // The four bands cover everything but the frame without overlapping, so the mask alpha is
        // applied once everywhere.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(options.getFrameCornerColor());
        float strokeWidth = dp(options.getFrameStrokeWidth());
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRect(frame, paint);
            // Back to fill, so the corner bars below are solid.
            paint.setStyle(Paint.Style.FILL);
        }
        float length = dp(options.getFrameCornerLength());
        // Each corner is two 3 dp bars, one along each edge, of the configured length.
        float thick = dp(3);
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - length, frame.right, frame.bottom, paint);

        String tip = options.getTipText();
        if (!tip.isEmpty()) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(tip, frame.centerX(), frame.bottom + dp(24), paint);
        }

        if (resultBitmap != null) {
            canvas.drawBitmap(resultBitmap, null, frame, null);
        } else if (scanning) {
            // The line crosses the frame in about two seconds, then starts again at the top.
            laserOffset = (laserOffset + Math.max(1, frame.height() / 120)) % Math.max(1, frame.height() - (int) dp(2));
            paint.setColor(options.getLaserLineColor());
            canvas.drawRect(frame.left + thick, frame.top + laserOffset, frame.right - thick,
                    frame.top + laserOffset + dp(2), paint);
            // Redraws only the frame's area; each such draw schedules the next while scanning and
            // no result is shown.
            postInvalidateDelayed(FRAME_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
