/*
 * Wraps a list of Wallet entries, kept intact by @Keep when shrinking.
 */
package com.albera.bitmarket.biz.spot.data.modle

import androidx.annotation.Keep
import com.albera.bitmarket.biz.trading.data.model.Wallet

@Keep data class WithdrawBalance(
        val walletList: List<Wallet>
)
