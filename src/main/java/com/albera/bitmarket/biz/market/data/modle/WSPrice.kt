/*
 * Message holder in which data and uuid may be null; @Keep stops shrinking.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class WSPrice(
    val code: String,
    val data: Data?,
    val local: String,
    val subscribe: String,
    val symbol: Int,
    val uuid: Any?
)
