// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: one candle (open, high, low,
// close, volume, x label) and the index values EntrySet.computeStockIndex() works out for it.
package com.wordplat.ikvstockchart.entry;

public class Entry {
    private final double open, high, low, close, volume;
    private final String xLabel;
    private final int xType;
    double ma5, ma10, ma20, ema5, ema10, ema20, bollUp, bollMb, bollDn, dif, dea, macd, k, d, j, rsi;

    public Entry(double open, double high, double low, double close, double volume, String xLabel, int xType) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
        this.xLabel = xLabel;
        this.xType = xType;
    }

    public double getOpen() { return open; }
    public double getHigh() { return high; }
    public double getLow() { return low; }
    public double getClose() { return close; }
    public double getVolume() { return volume; }
    public String getXLabel() { return xLabel; }
    public int getXType() { return xType; }

    public double getMa5() { return ma5; }
    public double getMa10() { return ma10; }
    public double getMa20() { return ma20; }
    public double getEma5() { return ema5; }
    public double getEma10() { return ema10; }
    public double getEma20() { return ema20; }
    public double getBollUp() { return bollUp; }
    public double getBollMb() { return bollMb; }
    public double getBollDn() { return bollDn; }
    public double getDif() { return dif; }
    public double getDea() { return dea; }
    public double getMacd() { return macd; }
    public double getK() { return k; }
    public double getD() { return d; }
    public double getJ() { return j; }
    public double getRsi() { return rsi; }
}
