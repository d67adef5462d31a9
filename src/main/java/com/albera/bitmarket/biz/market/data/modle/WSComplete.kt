/*
 * Carries a message whose only nullable field is data; @Keep stops code shrinking from removing
 * the class.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class WSComplete(
    val code: Int,
    val data: CompleteList?,
    val firstSubscribe: String,
    val precision: Int,
    val subscribe: String,
    val symbol: Int
)
