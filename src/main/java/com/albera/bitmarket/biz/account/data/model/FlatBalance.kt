/*
 * Account-wide available, frozen and total balances, held as strings in both local currency and
 * BTC, with a nullable list of per-coin entries.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class FlatBalance(
    val currencySymbol: String,
    val local: String,
    val priceScale: Int,
    val sumAvailableLocalBalance: String,
    val sumFrozenLocalBalance: String,
    val sumTotalLocalBalance: String,
    val sumTotalBtcBalance: String,
    val sumFrozenBtcBalance: String,
    val sumAvailableBtcBalance: String,
    val walletList: List<FlatCoins>?
)
