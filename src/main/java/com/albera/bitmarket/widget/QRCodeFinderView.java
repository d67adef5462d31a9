/*
 * Draws a QR scanning viewfinder: corner brackets in frameColor (white by default) on frameRect,
 * the mask colour over everything outside the frame, a line that sweeps down the frame, and ZXing
 * result points mapped from previewRect coordinates into the frame. Each onDraw advances the sweep
 * and schedules the next redraw of the frame area 16 ms later, so the animation keeps running
 * while both rectangles are set. points holds the current candidates, and lastPoints holds the
 * previous frame's set, which is drawn smaller.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.alsavo.bitmarket.R;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫描取景图形
 */
public class QRCodeFinderView extends View {

    /**
     * 外围遮罩的颜色
     */
    protected final int maskColor;
    /**
     * 结果点的颜色
     */
    protected final int pointColor;
    /**
     * 画笔
     */
    protected final Paint paint;

    /**
     * 边框宽度百分比
     */
    public float cornerRatio = 0.1f;
    /**
     * 描边宽度
     */
    public float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
    /**
     * 描边颜色
     */
    public int frameColor = Color.WHITE;
    /**
     * 扫描线位置
     */
    public int scanLineY = 0;
    /**
     * 点大小
     */
    public float dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
    /**
     * 扫描速度
     */
    public float scanSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getResources().getDisplayMetrics());
    /**
     * 预览大小
     */
    protected Rect previewRect;
    /**
     * 取景大小
     */
    protected Rect frameRect;
    protected List<ResultPoint> points;
    protected List<ResultPoint> lastPoints;

    public QRCodeFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Attribute 0 gives the mask colour and attribute 1 the point colour. Each falls back to a
        // colour resource when the layout does not set it.
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.albera.bitmarket.R.styleable.camerax_qrcode_finder);
        Resources resources = getResources();
        maskColor = a.getColor(0, resources.getColor(R.color.camerax_qrcode_finder_mask));
        pointColor = a.getColor(1, resources.getColor(R.color.camerax_qrcode_finder_points));
        points = new ArrayList<>(5);
        lastPoints = null;

    }

    @Override
    public void onDraw(Canvas canvas) {
        if (frameRect == null || previewRect == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        //绘制边框
        paint.setColor(frameColor);

        // Each corner is two thin bars: their length is cornerRatio of the frame side and their
        // thickness is strokeWidth. A 500 px frame with the default ratio of 0.1 gives 50 px arms.
        canvas.drawRect(frameRect.left, frameRect.top, frameRect.left + frameRect.width() * cornerRatio, frameRect.top + strokeWidth, paint);//左上角向右
        canvas.drawRect(frameRect.left, frameRect.top, frameRect.left + strokeWidth, frameRect.top + frameRect.height() * cornerRatio, paint);//左上角向下
        canvas.drawRect(frameRect.right - frameRect.width() * cornerRatio, frameRect.top, frameRect.right, frameRect.top + strokeWidth, paint);//右上角向左
        canvas.drawRect(frameRect.right - strokeWidth, frameRect.top, frameRect.right, frameRect.top + frameRect.height() * cornerRatio, paint);//右上角向下
        canvas.drawRect(frameRect.left, frameRect.bottom - strokeWidth, frameRect.left + frameRect.width() * cornerRatio, frameRect.bottom, paint);//左下角向右纵坐标调整值为描边宽度
        canvas.drawRect(frameRect.left, frameRect.bottom - frameRect.height() * cornerRatio, frameRect.left + strokeWidth, frameRect.bottom, paint);//左下角向上纵坐标调整值为描边宽度
        canvas.drawRect(frameRect.right - frameRect.width() * cornerRatio, frameRect.bottom - strokeWidth, frameRect.right, frameRect.bottom, paint);//右下角向左纵坐标调整值为描边宽度
        canvas.drawRect(frameRect.right - strokeWidth, frameRect.bottom - frameRect.height() * cornerRatio, frameRect.right, frameRect.bottom, paint);//右下角向上纵坐标调整值为描边宽度

        // 绘制取景框外的背景
        paint.setColor(maskColor);
        // The four bands tile the view around the frame: full-width strips above and below, and
        // side strips between them. The corner bars lie inside the frame, so this mask, painted
        // after them, does not cover them.
        canvas.drawRect(0, 0, width, frameRect.top, paint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom + 1, paint);
        canvas.drawRect(frameRect.right + 1, frameRect.top, width, frameRect.bottom + 1, paint);
        canvas.drawRect(0, frameRect.bottom + 1, width, height, paint);
        // 绘制移动的扫描线
        if ((scanLineY += scanSpeed) > frameRect.height()) {
            // This branch is reached once scanLineY passes the frame height. The += on an int
            // truncates, so with a scanSpeed of 9 px the line sits at 0, 9, 18 and so on, and it
            // comes back here after 56 steps in a 500 px frame.
            scanLineY = 0;
        }
        paint.setColor(getResources().getColor(R.color.colorAccent));
        paint.setStrokeWidth(strokeWidth / 2);
        canvas.drawLine(frameRect.left, frameRect.top + scanLineY, frameRect.right, frameRect.top + scanLineY, paint);

        // Result points are in preview coordinates. Scaling by frame size over preview size maps
        // them into the frame, so a 1000 px preview and a 500 px frame halve every coordinate and
        // place x 400 at frameLeft + 200.
        float scaleX = frameRect.width() / (float) previewRect.width();
        float scaleY = frameRect.height() / (float) previewRect.height();

        // Both lists are read before lastPoints is reassigned, so the small dots drawn below come
        // from the previous frame's set.
        List<ResultPoint> currentPossible = this.points;
        List<ResultPoint> currentLast = this.lastPoints;

        int frameLeft = frameRect.left;
        int frameTop = frameRect.top;

        if (currentPossible.isEmpty()) {
            lastPoints = null;
        } else {
            // After this assignment, lastPoints and points refer to the same list object, not a
            // copy.
            lastPoints = currentPossible;

            paint.setAlpha(160);
            paint.setColor(pointColor);

            for (ResultPoint point : currentPossible) {
                canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                        frameTop + (int) (point.getY() * scaleY),
                        6.0f, paint);
            }
        }

        if (currentLast != null) {
            paint.setAlpha(160 / 2);
            paint.setColor(pointColor);

            for (ResultPoint point : currentLast) {
                canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX),
                        frameTop + (int) (point.getY() * scaleY),
                        3.0f, paint);
            }
        }

        // Request another update at the animation interval, but only repaint the laser line,
        // not the entire viewfinder mask.
        postInvalidateDelayed((long) (1000.0 / 60), frameRect.left, frameRect.top,
                frameRect.right, frameRect.bottom);
    }


}
