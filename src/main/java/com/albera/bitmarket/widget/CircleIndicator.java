package com.albera.bitmarket.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.wangnan.library.b.a;
import com.wangnan.library.c.b_2;

public class CircleIndicator extends b_2 {

    @Override
    public void c(a myPoint, Canvas canvas, Paint paint) {
        int color = paint.getColor();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawCircle(myPoint.a, myPoint.b, myPoint.c, paint);

        paint.setColor(Color.RED);
        // A red dot at a third of the radius argument, then a ring at full radius with stroke
        // radius/20, e.g. radius 60 gives a 20 dot and a 3px ring.
        canvas.drawCircle(myPoint.a, myPoint.b, myPoint.c / 3.0f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(myPoint.c / 20.0f);
        canvas.drawCircle(myPoint.a, myPoint.b, myPoint.c, paint);
    }

    @Override
    public void f(a myPoint, Canvas canvas, Paint paint) {
        // A single dot at a third of the radius, using the caller's paint unchanged.
        canvas.drawCircle(myPoint.a,myPoint.b,myPoint.c / 3.0f, paint);
    }

    @Override
    public void h(a myPoint, Canvas canvas, Paint paint) {
        int color = paint.getColor();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawCircle(myPoint.a, myPoint.b, myPoint.c, paint);

        // Same shape as c, but the dot and ring keep the color the paint came in with.
        paint.setColor(color);
        canvas.drawCircle(myPoint.a, myPoint.b, myPoint.c / 3.0f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(myPoint.c / 20.0f);
        canvas.drawCircle(myPoint.a, myPoint.b, myPoint.c, paint);
    }
}
