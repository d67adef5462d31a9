/*
 * Groups fiat asset totals, each given as text in both BTC and local units, alongside the wallets
 * behind them.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class FiatAssets(
    val availableAssetsBtc: String,
    val availableAssetsLocal: String,
    val currencySymbol: String,
    val frozenAssetsBtc: String,
    val frozenAssetsLocal: String,
    val sumAssetsBtc: String,
    val sumAssetsLocal: String,
    val walletList: List<FiatWallet>
)
