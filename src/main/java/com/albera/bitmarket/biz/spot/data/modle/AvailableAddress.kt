/*
 * Immutable record of one available address with its memo, remark and integer id.
 */
package com.albera.bitmarket.biz.spot.data.modle

import androidx.annotation.Keep

@Keep data class AvailableAddress(
        val address: String,
        val addressMemo: String,
        val addressRemark: String,
        val id: Int
)
