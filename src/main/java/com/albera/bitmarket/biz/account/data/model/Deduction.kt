/*
 * Carries a deduction amount and its discount as strings, together with the user's Long id.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class Deduction(
    val deduction: String,
    val deductionDiscount: String,
    val userId: Long
)
