/*
 * Holds one contract's id, name, and its base and quote coins.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class Contract (
    val baseCoin: String,
    val contractId: String,
    val name: String,
    val quoteCoin: String
)
