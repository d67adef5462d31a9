/*
 * Wraps a list of Complete trades in a single trades field.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class CompleteList(
    val trades: List<Complete>
)
