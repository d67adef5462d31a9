/*
 * Pairs a symbol id with a callback that receives a TradeMapping or null.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class CallbackBean(
    val symbol: Int,
    val callback: (TradeMapping?)->Unit
) {
    /**
     * Equality and hash use only symbol, so two beans with different callbacks but the same symbol
     * count as duplicates in sets or map keys.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        return if (other is CallbackBean) {
            symbol == other.symbol
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        return symbol
    }
}
