/*
 * Describes one fixed holding; the three dates are Long values, while amounts, yield and lockDays
 * stay Strings.
 */
package com.albera.bitmarket.biz.earn.bean

import androidx.annotation.Keep

/**
 * Only coinIcon is nullable; lotAmount and autoSubscribe are Ints.
 */
@Keep
data class HoldingFixedAssetDetail(
    val coinName: String,
    val coinIcon: String?,
    val lotAmount: Int,
    val totalAmount: String,
    val annualYield: String,
    val subscribeDate: Long,
    val lockDays: String,
    val estimatedInterest: String,
    val interestDate: Long,
    val redemptionDate: Long,
    val autoSubscribe: Int,
)
