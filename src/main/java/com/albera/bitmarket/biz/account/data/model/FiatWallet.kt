/*
 * Holds one coin wallet: available, frozen and total balances as strings in coin, BTC and local
 * units, plus integer trade flags.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

/**
 * isExpand is the only mutable field; it defaults to false when left out at construction.
 */
@Keep
data class FiatWallet(
    val availableBTCBalance: String,
    val availableBalance: String,
    val availableLocalBalance: String,
    val canBuy: Int,
    val canSell: Int,
    val canTransfer: Int,
    val coinId: Int,
    val coinName: String,
    val coinFullName: String,
    val coinIcon: String,
    val frozenBTCBalance: String,
    val frozenBalance: String,
    val frozenLocalBalance: String,
    val totalBTCBalance: String,
    val totalBalance: String,
    val totalLocalBalance: String,
    var isExpand: Boolean=false
)
