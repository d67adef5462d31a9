/*
 * Pairs two string totals, userTotal and yesterdayTotal, in one immutable value.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class Commission(
    val userTotal: String,
    val yesterdayTotal: String
)
