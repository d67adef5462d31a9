/*
 * Result of a withdrawal: confirmation email, id and status, all strings.
 */
package com.albera.bitmarket.biz.spot.data.modle

import androidx.annotation.Keep

@Keep data class WithdrawResult(
        val confirmEmail: String,
        val id: String,
        val status: String
)
