/*
 * Holds a fixed snapshot of balance figures as strings, with an integer priceScale and a list of
 * Wallet entries.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class BalanceCoins(
    val availableAssetsBtc: String,
    val availableAssetsLocal: String,
    val currencySymbol: String,
    val frozenAssetsBtc: String,
    val frozenAssetsLocal: String,
    val local: String,
    val priceScale: Int,
    val sumAssetsBtc: String,
    val sumAssetsLocal: String,
    val walletList: List<Wallet>
)
