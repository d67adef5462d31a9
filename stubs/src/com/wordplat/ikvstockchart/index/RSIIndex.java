// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the RSI strip (a StockIndex).
package com.wordplat.ikvstockchart.index;

public class RSIIndex extends StockIndex {
    public RSIIndex(int height) {
        super(height);
    }
}
