// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the entry's close at the left
// edge, on the cross's horizontal line.
package com.wordplat.ikvstockchart.marker;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.entry.SizeColor;

import java.util.Locale;

public class YAxisTextMarkerView extends TextMarkerView {
    public YAxisTextMarkerView(int height) {
        super(height);
    }

    @Override
    public void draw(Canvas canvas, RectF area, Entry entry, float x, float y, SizeColor sc) {
        float top = Math.max(area.top, Math.min(y - height / 2f, area.bottom - height));
        drawBox(canvas, String.format(Locale.US, "%.2f", entry.getClose()), area.left, top, area.left, area.right, sc);
    }
}
