// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the MACD strip (a StockIndex).
package com.wordplat.ikvstockchart.index;

public class MACDIndex extends StockIndex {
    public MACDIndex(int height) {
        super(height);
    }
}
