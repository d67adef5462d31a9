/*
 * Kept data class for one price message, whose data may be null and whose uuid is untyped.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class WSPrice(
    val code: String,
    val data: Data?,
    val local: String,
    val subscribe: String,
    val symbol: Int,
    val uuid: Any
)
