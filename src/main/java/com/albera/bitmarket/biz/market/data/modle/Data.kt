/*
 * Holds one quote's values as strings plus an integer time. isLegal passes only when c, h, l, sign
 * and rate are all non-empty, while o, v, fluctuation and increase are not checked.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class Data(
    val c: String,
    val fluctuation: String,
    val h: String,
    val increase: String,
    val l: String,
    val o: String,
    val rate: String,
    val sign: String,
    val time: Int,
    val v: String
) {
    //关键数据皆不为空时才合法
    fun isLegal() = (c.isNotEmpty() && h.isNotEmpty() && l.isNotEmpty() && sign.isNotEmpty() && rate.isNotEmpty())
}
