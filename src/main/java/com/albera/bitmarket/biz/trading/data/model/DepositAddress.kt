/*
 * Wraps a list of Address values, which @Keep preserves under code shrinking.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class DepositAddress(
    val addressList: List<Address>
)
