/*
 * Holds one saved address; only addressMemo may be null.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class AvailableAddress (
    val address: String,
    val addressMemo: String?,
    val addressRemark: String,
    val id: Long
)
