/*
 * Describes one flexible holding; its amounts and annualYield are Strings, while soldOut and
 * autoSubscribe are Ints.
 */
package com.albera.bitmarket.biz.earn.bean

import androidx.annotation.Keep

/**
 * coinIcon and state are the only nullable fields, so callers must handle their absence.
 */
@Keep
data class HoldingFlexibleAssetDetail(
    val coinName: String,
    val coinIcon: String?,
    val totalAmount: String,
    val accruingInterest: String,
    val todaySubscription: String,
    val redeeming: String,
    val cumulativeInterest: String,
    val annualYield: String,
    val soldOut: Int,
    val autoSubscribe: Int,
    val state: String?,
)
