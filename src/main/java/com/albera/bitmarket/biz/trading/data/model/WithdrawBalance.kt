/*
 * Kept wrapper that only holds a list of Wallet entries.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class WithdrawBalance(
    val walletList: List<Wallet>
)
