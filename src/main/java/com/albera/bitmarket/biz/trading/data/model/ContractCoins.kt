/*
 * Bundles contract wallets with a currency symbol and string-valued balance sums in BTC and local
 * terms.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class ContractCoins(
    val currencySymbol: String,
    val local: String,
    val sumBalanceBtc: String,
    val sumBalanceLocal: String,
    val walletList: List<ContractWallet>
)
