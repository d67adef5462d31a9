/*
 * Pairs a local string with a mutable list of trade areas.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class TradeMapList(
    val local: String,
    val result: MutableList<TradeArea>
)
