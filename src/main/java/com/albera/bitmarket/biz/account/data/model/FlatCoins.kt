/*
 * One coin's available, frozen and total balances as strings, in coin units and local currency,
 * with its names and icon URL; only isExpand is mutable and starts false.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class FlatCoins(
    val availableBalance: String,
    val availableLocalBalance: String,
    val coinShortName: String,
    val coinFullName: String,
    val coinType: Int,
    val frozenBalance: String,
    val frozenLocalBalance: String,
    val totalBalance: String,
    val totalLocalBalance: String,
    val iconUrl: String,
    var isExpand: Boolean = false
)
