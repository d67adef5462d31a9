/*
 * Holds one record whose fields o, h, l, c and v are strings, while ot, ct and t are Int.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class KLineEntity(
    val c: String,
    val ct: Int,
    val h: String,
    val l: String,
    val o: String,
    val ot: Int,
    val t: Int,
    val v: String
)
