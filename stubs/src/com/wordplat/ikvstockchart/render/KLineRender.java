// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: lays out and draws the chart.
// The main chart (candles, index lines, volume, highlight; drawings can be added and removed) fills the height the
// enabled stock-index strips below it leave; each area is scaled to what its drawings show of the visible entries.
package com.wordplat.ikvstockchart.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wordplat.ikvstockchart.drawing.CandleDrawing;
import com.wordplat.ikvstockchart.drawing.HighlightDrawing;
import com.wordplat.ikvstockchart.drawing.IDrawing;
import com.wordplat.ikvstockchart.drawing.KLineVolumeDrawing;
import com.wordplat.ikvstockchart.drawing.MADrawing;
import com.wordplat.ikvstockchart.drawing.TimeLineDrawing;
import com.wordplat.ikvstockchart.entry.Entry;
import com.wordplat.ikvstockchart.entry.EntrySet;
import com.wordplat.ikvstockchart.entry.SizeColor;
import com.wordplat.ikvstockchart.index.StockIndex;
import com.wordplat.ikvstockchart.marker.IMarkerView;

import java.util.ArrayList;
import java.util.List;

public class KLineRender {
    public static final int MAIN_INDEX_MA = 0, MAIN_INDEX_EMA = 1, MAIN_INDEX_BOLL = 2;

    private final SizeColor sizeColor = new SizeColor();
    private final List<IDrawing> drawings = new ArrayList<>();
    private final List<StockIndex> stockIndexes = new ArrayList<>();
    private final HighlightDrawing highlight = new HighlightDrawing();
    private final Paint gridPaint = new Paint();
    private EntrySet entrySet = new EntrySet();
    private int mainIndex = MAIN_INDEX_MA, start, end, highlightIndex = -1;

    public KLineRender() {
        drawings.add(new CandleDrawing());
        drawings.add(new MADrawing());
        drawings.add(new KLineVolumeDrawing());
        drawings.add(highlight);
    }

    public SizeColor getSizeColor() { return sizeColor; }
    public EntrySet getEntrySet() { return entrySet; }
    public void setEntrySet(EntrySet entrySet) { this.entrySet = entrySet; }
    public int getMainIndex() { return mainIndex; }
    public int getStart() { return start; }
    public int getEnd() { return end; }
    public int getHighlightIndex() { return highlightIndex; }
    public void setHighlightIndex(int index) { highlightIndex = index; }

    public void addDrawing(IDrawing drawing) {
        if (!drawings.contains(drawing)) drawings.add(drawings.size() - 1, drawing);
    }

    public void removeDrawing(IDrawing drawing) {
        drawings.remove(drawing);
    }

    public void removeMADrawings() {
        drawings.removeIf(d -> d instanceof MADrawing);
    }

    public void removeVolumeDrawings() {
        drawings.removeIf(d -> d instanceof KLineVolumeDrawing);
    }

    public void showMA() { mainIndex = MAIN_INDEX_MA; }
    public void showEMA() { mainIndex = MAIN_INDEX_EMA; }
    public void showBOLL() { mainIndex = MAIN_INDEX_BOLL; }

    public void addStockIndex(StockIndex stockIndex) {
        stockIndexes.add(stockIndex);
    }

    /** Adds a marker view to the main chart's highlight. */
    public void addMarkerView(IMarkerView markerView) {
        highlight.addMarkerView(markerView);
    }

    /** The entries [start, end) are the ones drawn. */
    public void setVisibleRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** The centre x of entry index in area. */
    public float xOf(int index, RectF area) {
        return area.left + (index - start + 0.5f) * sizeColor.getCandleWidth();
    }

    /** The index of the visible entry under x, or -1. */
    public int indexAt(float x, RectF area) {
        int index = start + (int) ((x - area.left) / sizeColor.getCandleWidth());
        return index >= start && index < end ? index : -1;
    }

    public static float yOf(double value, RectF area, double min, double max) {
        return (float) (area.bottom - (value - min) / (max - min) * area.height());
    }

    public static void widen(double[] minMax, double value) {
        if (Double.isNaN(value)) return;
        minMax[0] = Math.min(minMax[0], value);
        minMax[1] = Math.max(minMax[1], value);
    }

    public void draw(Canvas canvas, RectF bounds) {
        float below = 0;
        for (StockIndex index : stockIndexes) if (index.isEnable()) below += index.getHeight() + index.getPaddingTop();
        RectF main = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom - below);
        boolean timeLine = false;
        for (IDrawing d : drawings) timeLine |= d instanceof TimeLineDrawing;
        List<IDrawing> mainDrawings = new ArrayList<>();
        for (IDrawing d : drawings) if (!(timeLine && d instanceof CandleDrawing)) mainDrawings.add(d);
        drawArea(canvas, main, mainDrawings);
        float top = main.bottom;
        for (StockIndex index : stockIndexes) {
            if (!index.isEnable()) continue;
            top += index.getPaddingTop();
            drawArea(canvas, new RectF(bounds.left, top, bounds.right, top + index.getHeight()), index.getDrawings());
            top += index.getHeight();
        }
    }

    private void drawArea(Canvas canvas, RectF area, List<IDrawing> areaDrawings) {
        gridPaint.setColor(sizeColor.getGridColor());
        gridPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(area, gridPaint);
        double[] minMax = {Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = start; i < end; i++) {
            Entry e = entrySet.getEntryList().get(i);
            for (IDrawing d : areaDrawings) d.measure(e, this, minMax);
        }
        if (minMax[0] > minMax[1]) return;
        if (minMax[0] == minMax[1]) minMax[1] = minMax[0] + 1;
        for (IDrawing d : areaDrawings) d.draw(canvas, area, minMax[0], minMax[1], this);
    }
}
