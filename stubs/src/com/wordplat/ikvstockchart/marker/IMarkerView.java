// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: a label drawn for the
// highlighted entry.
package com.wordplat.ikvstockchart.marker;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.entry.SizeColor;

public interface IMarkerView {
    void draw(Canvas canvas, RectF area, Entry entry, float x, float y, SizeColor sizeColor);
}
