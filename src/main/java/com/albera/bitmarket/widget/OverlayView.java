/*
 * Paints a camera guide frame: a faint white-to-black rounded gradient inside the guide rectangle
 * and a 4 px white rounded border around it. updateGuide records the guide rectangle and rotation.
 * Once setCameraPreviewRect has supplied a preview rectangle, updateGuide also rebuilds the
 * gradient so that its direction follows the rotation. onDraw draws nothing until both rectangles
 * are set.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class OverlayView extends View {
    private final Paint borderPaint;
    private final Paint pathPaint;
    private final Paint maskPaint;
    private Rect guideRect;
    private Rect cameraPreviewRect;
    private RectF frame;
    private int rotation;
    private float scale = 1.0f;
    private int pointSign = 1;//方向

    private static final GradientDrawable.Orientation[] orientations = {
            GradientDrawable.Orientation.TOP_BOTTOM,
            GradientDrawable.Orientation.LEFT_RIGHT,
            GradientDrawable.Orientation.BOTTOM_TOP,
            GradientDrawable.Orientation.RIGHT_LEFT
    };

    private Path path;
    private GradientDrawable gradient;
    private int guideColor;
    private boolean check;
    private float cornerRadius;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scale is relative to a density of 1.5, so a density of 3.0 gives 2.0.
        scale = getResources().getDisplayMetrics().density / 1.5f;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.clearShadowLayer();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(0xbb000000);

        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.clearShadowLayer();
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setColor(0x66000000);
        // The 20 dp corner radius is converted to pixels once, for example 60 px at density 3. The
        // gradient and the border both use it, so their corners match.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
    }

    /**
     * 更新到新的取景框
     *
     * @param rect     位置
     * @param rotation 旋转角度
     */
    public void updateGuide(Rect rect, int rotation) {
        this.rotation = rotation;
        this.guideRect = rect;
        this.frame = new RectF(guideRect.left, guideRect.top, guideRect.right, guideRect.bottom);
        invalidate();

        // Rotations of 90 or 270 leave a remainder and set pointSign to -1, while 0 and 180 set it
        // to 1.
        if (this.rotation % 180 != 0) {
            new Point((int) (40 * scale), (int) (60 * scale));
            pointSign = -1;
        } else {
            new Point((int) (60 * scale), (int) (40 * scale));
            pointSign = 1;
        }

        // Gradient and path are built only when the preview rect is already known;
        // setCameraPreviewRect builds them again when it is called after updateGuide.
        if (cameraPreviewRect != null) {

            // Each quarter turn advances one orientation: 0 gives TOP_BOTTOM, 90 LEFT_RIGHT, 180
            // BOTTOM_TOP and 270 RIGHT_LEFT, and 360 wraps back to TOP_BOTTOM. A negative rotation
            // yields a negative index, so the rotation passed in must be non-negative.
            GradientDrawable.Orientation orientation = orientations[(this.rotation / 90) % 4];
            gradient = new GradientDrawable(
                    orientation,
                    new int[]{0xFFFFFFFF, 0xFF000000});
            gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradient.setBounds(guideRect);
            gradient.setCornerRadius(cornerRadius);
            // An alpha of 50 out of 255 leaves the gradient at roughly a fifth of full opacity.
            gradient.setAlpha(50);//设置渐变透明度

            path = new Path();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // When both rectangles are non-null, updateGuide has run while a preview rectangle was
        // present, so gradient and path exist by this point.
        if (guideRect == null || cameraPreviewRect == null) {
            return;
        }
        canvas.save();
        gradient.draw(canvas);
        //绘制空白(空白外就是背景位置)外围背景
        canvas.drawPath(path, pathPaint);

        guideColor = 0xFFFFFFFF;

        //绘制取景框外围边框
        borderPaint.clearShadowLayer();
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(guideColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(frame, cornerRadius, cornerRadius, borderPaint);

        borderPaint.clearShadowLayer();
        borderPaint.setColor(Color.parseColor("#24b482"));

        canvas.restore();

    }

    public void setCameraPreviewRect(Rect cameraPreviewRect) {
        this.cameraPreviewRect = cameraPreviewRect;
        if (guideRect != null) {
            updateGuide(guideRect, rotation);
        }
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setGuideColor(int guideColor) {
        this.guideColor = guideColor;
    }
}
