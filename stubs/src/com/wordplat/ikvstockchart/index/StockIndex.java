// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: a chart strip of a set height
// under the main chart, holding its drawings; hidden while not enabled.
package com.wordplat.ikvstockchart.index;

import com.wordplat.ikvstockchart.drawing.IDrawing;

import java.util.ArrayList;
import java.util.List;

public class StockIndex {
    private final int height;
    private final List<IDrawing> drawings = new ArrayList<>();
    private boolean enable = true;
    private int paddingTop;

    public StockIndex(int height) {
        this.height = height;
    }

    public void addDrawing(IDrawing drawing) {
        drawings.add(drawing);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public boolean isEnable() { return enable; }
    public int getHeight() { return height; }
    public int getPaddingTop() { return paddingTop; }
    public List<IDrawing> getDrawings() { return drawings; }
}
