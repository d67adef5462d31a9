/*
 * Carries an earnings summary in which every amount is a String, so no numeric parsing or rounding
 * happens here.
 */
package com.albera.bitmarket.biz.earn.bean

import androidx.annotation.Keep

@Keep
data class EarnTotalData(
    val earnBalance: String,
    val totalProfit: String,
    val totalProfitLocal: String,
    val yesterdayProfit: String,
    val yesterdayProfitLocal: String,
    val usdt: String,
    val sumAssetsLocal: String,
    val currencySymbol: String,
)
