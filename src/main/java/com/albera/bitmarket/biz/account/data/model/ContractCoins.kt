/*
 * Holds a summary of contract holdings: overall totals in BTC and in a local currency as strings,
 * plus one ContractWallet per coin in walletList.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class ContractCoins(
    val currencySymbol: String,
    val local: String,
    val sumBalanceBtc: String,
    val sumBalanceLocal: String,
    val walletList: List<ContractWallet>
)
