// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: a text in a filled box of the
// marker height, the base of the marker views.
package com.wordplat.ikvstockchart.marker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.wordplat.ikvstockchart.entry.SizeColor;

public abstract class TextMarkerView implements IMarkerView {
    protected final int height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected TextMarkerView(int height) {
        this.height = height;
    }

    /** Draws text in a box whose left edge is at left (kept in [minLeft, maxRight]) and top at top. */
    protected void drawBox(Canvas canvas, String text, float left, float top, float minLeft, float maxRight, SizeColor sc) {
        paint.setTextSize(sc.getAxisTextSize());
        paint.setTypeface(sc.markerTypeface != null ? sc.markerTypeface : sc.getTypeface());
        float width = paint.measureText(text) + 8;
        left = Math.max(minLeft, Math.min(left, maxRight - width));
        paint.setColor(sc.getGridColor());
        canvas.drawRect(left, top, left + width, top + height, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, left + 4, top + (height + paint.getTextSize()) / 2 - 2, paint);
    }
}
