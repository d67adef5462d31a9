/*
 * Holds today's available withdrawal amount in BTC as a string.
 */
package com.albera.bitmarket.biz.spot.data.modle

import androidx.annotation.Keep

@Keep data class WithdrawLimit(
        val todayAvailableWithdrawBTC: String
)
