/*
 * Groups KLineEntity records with range fields; result is nullable, so check it before use.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class KLineEntities(
    val from: Int,
    val result: List<KLineEntity>?,
    val s: String,
    val step: String,
    val symbol: Int,
    val to: Int
)
