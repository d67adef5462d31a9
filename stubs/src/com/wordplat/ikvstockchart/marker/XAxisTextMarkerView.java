// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the entry's x label at the
// foot of the area, under the cross.
package com.wordplat.ikvstockchart.marker;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.entry.SizeColor;

public class XAxisTextMarkerView extends TextMarkerView {
    public XAxisTextMarkerView(int height) {
        super(height);
    }

    @Override
    public void draw(Canvas canvas, RectF area, Entry entry, float x, float y, SizeColor sc) {
        drawBox(canvas, String.valueOf(entry.getXLabel()), x - 30, area.bottom - height, area.left, area.right, sc);
    }
}
