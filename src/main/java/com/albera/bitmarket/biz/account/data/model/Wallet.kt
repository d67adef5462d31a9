/*
 * Holds a coin's balances as strings, keyed by coinShortName and coinType, with available, frozen,
 * event-frozen, lock and total each given unsuffixed, in BTC and in local form.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class Wallet(
    val availableBTCBalance: String,
    val availableBalance: String,
    val availableLocalBalance: String,
    val coinShortName: String,
    val coinType: Int,
    val eventFrozenBTCBalance: String,
    val eventFrozenBalance: String,
    val eventFrozenLocalBalance: String,
    val frozenBTCBalance: String,
    val frozenBalance: String,
    val frozenLocalBalance: String,
    val lockBTCBalance: String,
    val lockBalance: String,
    val lockLocalBalance: String,
    val totalBTCBalance: String,
    val totalBalance: String,
    val totalLocalBalance: String
)
