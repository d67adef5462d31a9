// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the entry's open, high, low
// and close across the top of the area.
package com.wordplat.ikvstockchart.marker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.entry.SizeColor;

import java.util.Locale;

public class EntryInfoMarkerView extends TextMarkerView {
    public EntryInfoMarkerView(int height, Context context) {
        super(height);
    }

    @Override
    public void draw(Canvas canvas, RectF area, Entry e, float x, float y, SizeColor sc) {
        String text = String.format(Locale.US, "O %.2f  H %.2f  L %.2f  C %.2f", e.getOpen(), e.getHigh(), e.getLow(), e.getClose());
        drawBox(canvas, text, area.left, area.top, area.left, area.right, sc);
    }
}
