// Stand-in for GestureLockView (com.wangnan.library), which no registry serves: a 3x3 grid of points. A touch that
// moves over points selects them (each once) and joins them with a line; the listener hears the start, each new
// point, and the pattern when the finger lifts. showErrorStatus shows the pattern in the error colour for a while,
// then clears it.
package com.wangnan.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wangnan.library.listener.OnGestureLockListener;
import com.wangnan.library.model.Point;
import com.wangnan.library.painter.Painter;

import java.util.ArrayList;
import java.util.List;

public class GestureLockView extends View {
    private static final int NORMAL_COLOR = Color.LTGRAY, PRESS_COLOR = Color.rgb(0x2f, 0x80, 0xed), ERROR_COLOR = Color.RED;

    private final Point[] points = new Point[9];
    private final List<Integer> selected = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable clear = this::reset;
    private Painter painter = new Painter() {
        @Override
        public void drawNormalPoint(Point point, Canvas canvas, Paint paint) {
            canvas.drawCircle(point.x, point.y, point.radius / 3, paint);
        }

        @Override
        public void drawPressPoint(Point point, Canvas canvas, Paint paint) {
            canvas.drawCircle(point.x, point.y, point.radius / 2, paint);
        }

        @Override
        public void drawErrorPoint(Point point, Canvas canvas, Paint paint) {
            canvas.drawCircle(point.x, point.y, point.radius / 2, paint);
        }
    };
    private OnGestureLockListener listener;
    private boolean error, drawing;
    private float touchX, touchY;

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPainter(Painter painter) {
        this.painter = painter;
        invalidate();
    }

    public void setGestureLockListener(OnGestureLockListener listener) {
        this.listener = listener;
    }

    /** Clears the pattern. */
    public void reset() {
        removeCallbacks(clear);
        selected.clear();
        error = false;
        invalidate();
    }

    /** Shows the pattern as wrong, then clears it after {@code millis}. */
    public void showErrorStatus(long millis) {
        error = true;
        invalidate();
        removeCallbacks(clear);
        postDelayed(clear, millis);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cell = Math.min(w, h) / 3f, left = (w - cell * 3) / 2, top = (h - cell * 3) / 2;
        for (int i = 0; i < 9; i++) {
            points[i] = new Point(left + cell * (i % 3 + 0.5f), top + cell * (i / 3 + 0.5f), cell / 4);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (points[0] == null) return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                drawing = true;
                if (listener != null) listener.onStarted();
                select();
                break;
            case MotionEvent.ACTION_MOVE:
                select();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                if (!selected.isEmpty() && listener != null) listener.onComplete(pattern());
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    private void select() {
        for (int i = 0; i < 9; i++) {
            Point p = points[i];
            if (!selected.contains(i) && Math.hypot(touchX - p.x, touchY - p.y) <= p.radius) {
                selected.add(i);
                if (listener != null) listener.onProgress(pattern());
            }
        }
    }

    private String pattern() {
        StringBuilder sb = new StringBuilder();
        for (int i : selected) sb.append(i);
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (points[0] == null) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(points[0].radius / 10);
        paint.setColor(error ? ERROR_COLOR : PRESS_COLOR);
        for (int i = 1; i < selected.size(); i++) {
            Point a = points[selected.get(i - 1)], b = points[selected.get(i)];
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
        if (drawing && !selected.isEmpty()) {
            Point last = points[selected.get(selected.size() - 1)];
            canvas.drawLine(last.x, last.y, touchX, touchY, paint);
        }
        for (int i = 0; i < 9; i++) {
            paint.setStyle(Paint.Style.FILL);
            if (!selected.contains(i)) {
                paint.setColor(NORMAL_COLOR);
                painter.drawNormalPoint(points[i], canvas, paint);
            } else if (error) {
                paint.setColor(ERROR_COLOR);
                painter.drawErrorPoint(points[i], canvas, paint);
            } else {
                paint.setColor(PRESS_COLOR);
                painter.drawPressPoint(points[i], canvas, paint);
            }
        }
    }
}
