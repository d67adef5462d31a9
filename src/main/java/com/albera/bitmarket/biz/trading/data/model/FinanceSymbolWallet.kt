/*
 * Groups two Wallet values that are returned together.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
//钱包币种详情
data class FinanceSymbolWallet(
    val walletVO1: Wallet,
    val walletVO2: Wallet
)
