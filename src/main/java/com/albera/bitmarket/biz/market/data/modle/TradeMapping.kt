/*
 * Holds one trading pair's precision settings, order limits and mutable quote strings, with
 * equality and hashing keyed to its integer symbol.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class TradeMapping(
    /** ========== 可改 */
    var c: String,
    val countPrecision: Int,
    val depthEndPrecision: Int,
    val depthStartPrecision: Int,
    var fluctuation: String,
    var h: String,
    val hasTradingCompetition: Boolean,
    val iconUrl: String,
    var increase: String,
    var l: String,
    val maxBuyCount: String,
    val maxSellCount: String,
    val minBuyAmount: String,
    val minBuyCount: String,
    val minBuyPrice: String,
    val minSellAmount: String,
    val minSellCount: String,
    val minSellPrice: String,
    val name: String,
    var o: String,
    val officialenurl: String,
    val officialznurl: String,
    val pricePrecision: Int,
    val priceScale: Int,
    var rate: String,
    var sign: String? = "",
    val symbol: Int,
    var v: String,
    val webPriceScale: String,
    var isCollected: Boolean = false,
    var compareV: Int = 0,
    var isShow: Boolean,
    var upState: Boolean,
    var upTime: Long,
    var ftraderate: String,
    var quotationPriceMap: MutableMap<Int, String>,
    var marketCoinId: Int,
    var coinId: Int,
) {
    // Identity is the trading pair's symbol only
    override fun equals(other: Any?): Boolean {
        // Two mappings with symbol 5 but different quote strings are equal, and changing any var
        // field never alters equality.
        return other != null && other is TradeMapping && symbol == other.symbol
    }

    /**
     * Returning symbol keeps hashing consistent with equals, and since symbol is a val, the hash
     * stays stable while the entry sits in a set or map key.
     */
    override fun hashCode(): Int {
        return symbol
    }
}
