/*
 * Pairs a user login with its total return fee, kept as text.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class Rank(
    val totalReturnFee: String,
    val userLogin: String
)
