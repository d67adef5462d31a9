// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the sizes, colours and
// typefaces the drawings use.
package com.wordplat.ikvstockchart.entry;

import android.graphics.Color;
import android.graphics.Typeface;

public class SizeColor {
    public Typeface xLabelTypeface;
    public Typeface yLabelTypeface;
    public Typeface markerTypeface;
    private Typeface typeface = Typeface.DEFAULT;
    private int gridColor = Color.LTGRAY;
    private int increasingColor = Color.rgb(0x2e, 0xbd, 0x85);
    private int decreasingColor = Color.rgb(0xf6, 0x46, 0x5d);
    private float axisTextSize = 10;
    private float candleWidth = 20;

    public void setGridColor(int color) { gridColor = color; }
    public int getGridColor() { return gridColor; }
    public void setIncreasingColor(int color) { increasingColor = color; }
    public int getIncreasingColor() { return increasingColor; }
    public void setDecreasingColor(int color) { decreasingColor = color; }
    public int getDecreasingColor() { return decreasingColor; }
    public void setAxisTextSize(float size) { axisTextSize = size; }
    public float getAxisTextSize() { return axisTextSize; }
    public void setCandleWidth(float width) { candleWidth = width; }
    public float getCandleWidth() { return candleWidth; }
    public void setTypeface(Typeface typeface) { this.typeface = typeface; }
    public Typeface getTypeface() { return typeface; }

    public int getMa5Color() { return Color.rgb(0xf5, 0xa6, 0x23); }
    public int getMa10Color() { return Color.rgb(0x4a, 0x90, 0xe2); }
    public int getMa20Color() { return Color.rgb(0xbd, 0x10, 0xe0); }
}
