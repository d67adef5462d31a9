/*
 * A barcode-scanner viewfinder that replaces the library's drawing with four corner brackets
 * around the framing rectangle, a mask over everything outside it and a moving scan line inside
 * it. Each onDraw moves the scan line one step, draws candidate result points and schedules the
 * next redraw of the framing area, so the animation runs for as long as frames keep being drawn.
 * When a result bitmap is set, it is drawn over the frame in place of the scan line and points.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.alsavo.bitmarket.R;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

public class CustomViewfinderView extends ViewfinderView {

    /**
     * Pixel step of the scan line per frame, from 3dp; at density 2.0 the line moves 6 px per
     * frame.
     */
    public float mScanSpeed;
    public int mScanLineOffset;
    public float mCornerRatio;
    public float mCornerThickness;
    public float mScanLineSpan;
    /**
     * Color of the corner brackets only; the area outside the frame uses the superclass maskColor.
     */
    public int mMaskColor;
    public float[] mGradientPositions;
    public int[] mGradientCorlors;

    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCornerRatio = 0.15f;
        mMaskColor = 0xFF06ABA6;
        mCornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mScanLineOffset = 0;
        mScanLineSpan = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mScanSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        mGradientPositions = new float[]{0f, 0.5f, 1f};
        mGradientCorlors = new int[]{0xFF06ABA6, 0xFF06ABA6, 0xFF06ABA6};
    }

    @Override
    public void onDraw(Canvas canvas) {
        refreshSizes();
        // Until both rectangles exist nothing is drawn, and because the return comes before
        // postInvalidateDelayed, no further redraw is scheduled from here.
        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        Rect frame = framingRect;
        Rect previewFrame = previewFramingRect;

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(mMaskColor);
        // Each corner gets two rectangles, a horizontal arm and a vertical arm. For a 600×400
        // frame with ratio 0.15, the horizontal arms are 90 px long and the vertical arms 60 px,
        // each mCornerThickness thick.
        canvas.drawRect(frame.left, frame.top, frame.left + mCornerRatio * frame.width(), frame.top + mCornerThickness,
                paint);
        canvas.drawRect(frame.left, frame.top, frame.left + mCornerThickness, frame.top + mCornerRatio * frame.height(),
                paint);
        canvas.drawRect(frame.right - mCornerRatio * frame.width(), frame.top, frame.right, frame.top + mCornerThickness,
                paint);
        canvas.drawRect(frame.right - mCornerThickness, frame.top, frame.right, frame.top + mCornerRatio * frame.height(),
                paint);
        canvas.drawRect(frame.left, frame.bottom - mCornerThickness, frame.left + mCornerRatio * frame.width(), frame.bottom,
                paint);
        canvas.drawRect(frame.left, frame.bottom - mCornerRatio * frame.height(), frame.left + mCornerThickness, frame.bottom,
                paint);
        canvas.drawRect(frame.right - mCornerRatio * frame.width(), frame.bottom - mCornerThickness, frame.right, frame.bottom,
                paint);
        canvas.drawRect(frame.right - mCornerThickness, frame.bottom - mCornerRatio * frame.height(), frame.right, frame.bottom,
                paint);

        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four strips cover the area outside the frame: top, left, right and bottom. The side
        // strips run to frame.bottom + 1 so they meet the bottom strip without a gap.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {

            // mScanLineOffset is an int, so += drops the fraction each frame: with a 4.5 px step,
            // the offset goes 0, 4, 8 rather than 0, 4.5, 9.
            mScanLineOffset += mScanSpeed;
            if (mScanLineOffset > frame.height()) {
                mScanLineOffset = 0;
            }
            paint.setColor(getResources().getColor(R.color.colorAccent));
            paint.setStrokeWidth(mCornerThickness / 2);
            // The line runs from the left edge at the offset to the right edge mScanLineSpan
            // lower, so it is drawn with a slight slope.
            canvas.drawLine(frame.left, frame.top + mScanLineOffset, frame.right, frame.top + mScanLineOffset + mScanLineSpan,
                    paint);

            // Result points are in preview coordinates; these factors map them into the on-screen
            // frame, e.g. a 600 px frame over a 300 px preview doubles each x.
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();

            List<ResultPoint> currentPossible = possibleResultPoints;
            List<ResultPoint> currentLast = lastPossibleResultPoints;
            int frameLeft = frame.left;
            int frameTop = frame.top;
            // Points found since the last frame are drawn large and then become the last set,
            // which the next frame draws faint and small. A fresh list replaces the current one so
            // that new points collect apart from them. With no new points, the last set is still
            // drawn this frame and then cleared.
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new ArrayList<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(160);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY),
                            6.0f, paint);
                }
            }
            if (currentLast != null) {
                paint.setAlpha(80);
                paint.setColor(resultPointColor);
                float radius = 3.0f;
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY),
                            radius, paint);
                }
            }
        }

        // Request another frame after 16 ms, repainting only the scanning rectangle.
        postInvalidateDelayed(16, frame.left, frame.top, frame.right, frame.bottom);
    }
}
