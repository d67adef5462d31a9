package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

/**
 * The user's spot fee rates for one pair, as fractions such as "0.002".
 */
@Keep
data class UserRate(
    val makerRate: String,
    val takerRate: String
)
