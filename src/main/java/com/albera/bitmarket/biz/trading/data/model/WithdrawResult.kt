/*
 * Kept data class holding confirmEmail, id and status, all as strings.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class WithdrawResult(
    val confirmEmail: String,
    val id: String,
    val status: String
)
