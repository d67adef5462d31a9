/*
 * Describes one trade detail, with prices, sizes and fees as strings, createTime and detailId as
 * Long, and side, tradeRole and type as Int values.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class Detail(
    val createTime: Long,
    val detailId: Long,
    val fee: String,
    val feeCoinName: String,
    val notional: String,
    val priceAvg: String,
    val side: Int,
    val size: String,
    val tradeMappingName: String,
    val tradeRole: Int,
    val type: Int
)
