// Stand-in for GestureLockView (com.wangnan.library), which no registry serves: draws a grid point in each state;
// the paint comes in the state's colour.
package com.wangnan.library.painter;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.wangnan.library.model.Point;

public abstract class Painter {
    public abstract void drawNormalPoint(Point point, Canvas canvas, Paint paint);

    public abstract void drawPressPoint(Point point, Canvas canvas, Paint paint);

    public abstract void drawErrorPoint(Point point, Canvas canvas, Paint paint);
}
