// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: the BOLL strip (a StockIndex).
package com.wordplat.ikvstockchart.index;

public class BOLLIndex extends StockIndex {
    public BOLLIndex(int height) {
        super(height);
    }
}
