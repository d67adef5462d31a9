/*
 * Kept data class holding one coin's balance figures, all carried as strings, plus an integer
 * coinType.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class Wallet(
    val availableBalance: String,
    val coinName: String,
    val coinShortName: String,
    val coinSymbol: String,
    val coinType: Int,
    val frozenBalance: String,
    val iconUrl: String,
    val lockBalance: String,
    val totalBalance: String
)
