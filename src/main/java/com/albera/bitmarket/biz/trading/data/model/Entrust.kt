/*
 * Describes an entrust, keeping requested, remaining and filled counts, amounts and fees as
 * strings, with entrustId, entrustType and status as Int values and isLimit as a flag.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class Entrust(
    val amount: String,
    val count: String,
    val createTime: Long,
    val entrustId: Int,
    val entrustType: Int,
    val fees: String,
    val isLimit: Boolean,
    val leftCount: String,
    val leftFees: String,
    val price: String,
    val status: Int,
    val successAmount: String,
    val successCount: String,
    val successPrice: String,
    val symbol: String
)
