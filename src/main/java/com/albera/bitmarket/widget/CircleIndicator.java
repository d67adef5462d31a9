/*
 * Draws each Point in three states for the Painter base class: a plain dot for normal, and a dot
 * inside a thin outer ring for pressed and error. The pressed state keeps the incoming paint
 * colour and the error state paints in red.
 */
package com.albera.bitmarket.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.wangnan.library.model.Point;
import com.wangnan.library.painter.Painter;

public class CircleIndicator extends Painter {

    @Override
    public void drawErrorPoint(Point myPoint, Canvas canvas, Paint paint) {
        int color = paint.getColor();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawCircle(myPoint.x, myPoint.y, myPoint.radius, paint);

        paint.setColor(Color.RED);
        // The inner dot is one third of the point radius and the ring stroke is one twentieth of
        // it, so a radius of 60 gives a 20 px dot inside a ring 3 px wide.
        canvas.drawCircle(myPoint.x, myPoint.y, myPoint.radius / 3.0f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(myPoint.radius / 20.0f);
        canvas.drawCircle(myPoint.x, myPoint.y, myPoint.radius, paint);
    }

    @Override
    public void drawNormalPoint(Point myPoint, Canvas canvas, Paint paint) {
        canvas.drawCircle(myPoint.x,myPoint.y,myPoint.radius / 3.0f, paint);
    }

    @Override
    public void drawPressPoint(Point myPoint, Canvas canvas, Paint paint) {
        int color = paint.getColor();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawCircle(myPoint.x, myPoint.y, myPoint.radius, paint);

        paint.setColor(color);
        canvas.drawCircle(myPoint.x, myPoint.y, myPoint.radius / 3.0f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(myPoint.radius / 20.0f);
        canvas.drawCircle(myPoint.x, myPoint.y, myPoint.radius, paint);
    }
}
