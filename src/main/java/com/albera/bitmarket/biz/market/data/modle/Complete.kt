/*
 * Describes one completed trade, with amount, count, price and isBuy all held as strings.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class Complete(
    val amount: String,
    val count: String,
    val isBuy: String,
    val price: String,
    val sequence: Int,
    val time: Long
)
