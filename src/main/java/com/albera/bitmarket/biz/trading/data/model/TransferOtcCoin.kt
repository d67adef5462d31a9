/*
 * An immutable record of one coin's available and frozen amounts in its bibi and otc accounts, all
 * held as strings, with precision and icon URL.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class TransferOtcCoin(
    val bibiAvailableAmount: String,
    val bibiFrozenAmount: String,
    val coinId: Int,
    val coinName: String,
    val id: Int,
    val orderIndex: Int,
    val otcAvailableAmount: String,
    val otcFrozenAmount: String,
    val precision: Int,
    val coinUrl: String
)
