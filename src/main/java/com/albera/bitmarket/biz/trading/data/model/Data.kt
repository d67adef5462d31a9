/*
 * Holds one record of string-valued figures and an integer time; only sign is nullable and
 * defaults to an empty string.
 */
package com.albera.bitmarket.biz.trading.data.model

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
    val sign: String? = "",
    val time: Int,
    val v: String
)
